/*
 * Integration tests that build H2 tables, parse XML import specifications from the /migracion
 * resources, and run the two-level and three-level imports against them. Each test then checks the
 * resulting rows through JdbcTemplate. The static gestor, ds and jdbc are set once in crearTablas
 * and shared by every test. Tables are created with IF NOT EXISTS and are never dropped, so rows
 * from earlier tests stay. Each test therefore filters its checks by its own delivery number or
 * order number.
 */
package ec.com.smx.generadorexportacion.migracion;

import static org.junit.Assert.*;

import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.gestor.ManejoArchivoG;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Migración desde una especificación XML: dos niveles y tres/cuatro niveles. */
public class MigracionXmlTest {

	/**
	 * Shared by all tests; assigned only in crearTablas, which JUnit runs before any test.
	 */
	static ManejoArchivoG gestor;
	static DriverManagerDataSource ds;
	static JdbcTemplate jdbc;

	/**
	 * A fresh folder per test for generated zip and text files, removed after the test.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void crearTablas() throws Exception {
		gestor = (ManejoArchivoG) GeneradorExportacionFactory.getBean("manejoArchivoG");
		ds = (DriverManagerDataSource) GeneradorExportacionFactory.getBean("dataSource");
		jdbc = new JdbcTemplate(ds);
		// The control columns end in ", " so the string can be spliced ahead of each table's own
		// columns; header and detail share them.
		String control = "CODIGOARCHIVO VARCHAR(20), NUMEROENTREGA VARCHAR(10), NUMEROLINEA INT, ESTADOPROCESO VARCHAR(3), FECHAPROCESO TIMESTAMP, ";
		jdbc.execute("CREATE TABLE IF NOT EXISTS J12CABECERA(IDCAB BIGINT, " + control + "IDENTIFICADOR VARCHAR(40), CODIGOFORMATO VARCHAR(5),"
				+ " NOMBREARCHIVO VARCHAR(20), FECHAENTREGA DATE, PATHARCHIVO VARCHAR(300), ESTADO VARCHAR(3), PROVEEDOR VARCHAR(5),"
				+ " FECHAPEDIDO DATE, TOTAL DECIMAL(8,2), OBSERVACION VARCHAR(200))");
		jdbc.execute("CREATE TABLE IF NOT EXISTS J12DETALLE(IDCAB BIGINT, " + control + "IDDET BIGINT, ARTICULO VARCHAR(5),"
				+ " CANTIDAD DECIMAL(8,2), FECHAREQ DATE, ESTADO VARCHAR(3), PROVEEDOR VARCHAR(5), OBSERVACION VARCHAR(200))");
		jdbc.execute("CREATE TABLE IF NOT EXISTS J12ARTICULO(CODIGO VARCHAR(5))");
		// MERGE instead of INSERT keeps A1 as one row even when the database already holds it from
		// an earlier run.
		jdbc.execute("MERGE INTO J12ARTICULO KEY(CODIGO) VALUES('A1')");
		jdbc.execute("CREATE SEQUENCE IF NOT EXISTS PEDIDO_1");
		jdbc.execute("CREATE TABLE IF NOT EXISTS SSB2BTPEDIDO(CODIGOPEDIDO BIGINT PRIMARY KEY, CODIGOPROVEEDOR INT, NUMEROPEDIDO BIGINT,"
				+ " FECHAELABORACION TIMESTAMP, ESTADOPEDIDO VARCHAR(4))");
		jdbc.execute("CREATE TABLE IF NOT EXISTS SCSADTARTBITCODBAR(CODIGOBARRAS VARCHAR(13) PRIMARY KEY)");
		// Through the foreign key on SSB2BTPEDIDODISTRIBUCION, these two barcodes are the only
		// article codes a distribution row can hold.
		jdbc.execute("MERGE INTO SCSADTARTBITCODBAR VALUES('7861234500011'), ('7861234500028')");
		// Every level table references the order header, so no level row can exist without its
		// SSB2BTPEDIDO row.
		String pedido = "CODIGOPEDIDO BIGINT REFERENCES SSB2BTPEDIDO, ";
		jdbc.execute("CREATE TABLE IF NOT EXISTS SSB2BTPEDIDODETALLE(" + pedido + "CODIGOARTICULO VARCHAR(13), CANTIDAD DECIMAL(8,2), NUMEROPEDIDO BIGINT)");
		jdbc.execute("CREATE TABLE IF NOT EXISTS SSB2BTPEDIDODISTRIBUCION(" + pedido + "CODIGOARTICULO VARCHAR(13) REFERENCES SCSADTARTBITCODBAR,"
				+ " CODIGOLOCAL INT, CANTIDAD DECIMAL(8,2), NUMEROPEDIDO BIGINT)");
		jdbc.execute("CREATE TABLE IF NOT EXISTS SSB2BTPEDIDOPIE(" + pedido + "CODIGOPIE BIGINT, TOTAL DECIMAL(8,2), NUMEROPEDIDO BIGINT)");
	}

	/**
	 * Parses a specification file from the classpath into a DOM document that tests may edit
	 * before importing.
	 */
	static Document especificacion(String nombre) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivo(nombre));
	}

	/**
	 * getResource returns null for a missing resource, so an unknown name fails here with a
	 * NullPointerException.
	 */
	static File archivo(String nombre) throws Exception {
		return new File(MigracionXmlTest.class.getResource("/migracion/" + nombre).toURI());
	}

	/**
	 * Expected texts come from the message bundle, so the assertions follow any change to the
	 * bundle entries.
	 */
	static String m(String clave) {
		return GeneradorExportacionMessages.getString(clave);
	}

	/**
	 * JdbcTemplate returns column-ordered maps, so this renders like "[{ARTICULO=A1,
	 * CANTIDAD=2.00}]"; assertions compare that exact string.
	 */
	String filas(String sql, Object... args) {
		return jdbc.queryForList(sql, args).toString();
	}

	/**
	 * Passing null as the last argument makes the import use the data source from the Spring
	 * context.
	 */
	@Test
	public void dosNivelesConLaConexionDelContexto() throws Exception {
		File txt = archivo("j12.txt");
		Long id = gestor.importarDatos(especificacion("j12.xml"), txt, "J12A", null);
		// The expected identifier joins key and value pairs with "|", for example "IDCAB =
		// 42|PROVEEDOR = P77". FECHAENTREGA must equal today's date, and PATHARCHIVO is the file's
		// folder with a trailing "/".
		assertEquals("[{IDCAB=" + id + ", CODIGOARCHIVO=J12ARCH, NUMEROLINEA=1, ESTADOPROCESO=PEN, FECHAPROCESO=null, IDENTIFICADOR=IDCAB = " + id
				+ "|PROVEEDOR = P77, CODIGOFORMATO=J12, NOMBREARCHIVO=j12.txt, FECHAENTREGA=" + new java.sql.Date(System.currentTimeMillis())
				+ ", PATHARCHIVO=" + txt.getParent() + "/, ESTADO=VAL, PROVEEDOR=P77, FECHAPEDIDO=2024-03-05, TOTAL=6.50, OBSERVACION=" + m("observacionExito") + "}]",
				filas("SELECT IDCAB, CODIGOARCHIVO, NUMEROLINEA, ESTADOPROCESO, FECHAPROCESO, IDENTIFICADOR, CODIGOFORMATO, NOMBREARCHIVO, FECHAENTREGA,"
						+ " PATHARCHIVO, ESTADO, PROVEEDOR, FECHAPEDIDO, TOTAL, OBSERVACION FROM J12CABECERA WHERE NUMEROENTREGA = 'J12A'"));
		assertEquals("[{IDDET=1, NUMEROLINEA=2, ARTICULO=A1, CANTIDAD=2.00, FECHAREQ=2024-03-06, ESTADO=VAL, PROVEEDOR=P77, OBSERVACION=}, "
				+ "{IDDET=2, NUMEROLINEA=3, ARTICULO=B2, CANTIDAD=3.00, FECHAREQ=2024-03-07, ESTADO=VAL, PROVEEDOR=P77, OBSERVACION=}, "
				+ "{IDDET=3, NUMEROLINEA=4, ARTICULO=B2, CANTIDAD=1.50, FECHAREQ=null, ESTADO=VAL, PROVEEDOR=P77, OBSERVACION=}]",
				filas("SELECT IDDET, NUMEROLINEA, ARTICULO, CANTIDAD, FECHAREQ, ESTADO, PROVEEDOR, OBSERVACION FROM J12DETALLE WHERE IDCAB = ? ORDER BY IDDET", id));
		// un valor de equivalencia desconocido se agrega una sola vez; el conocido no se repite
		assertEquals("[{CODIGO=A1}, {CODIGO=B2}]", filas("SELECT CODIGO FROM J12ARTICULO WHERE CODIGO IN ('A1', 'B2') ORDER BY 1"));
	}
	@Test
	public void servicioAbreSuConexionJdbcYDescomprimeElArchivo() throws Exception {
		// This service opens its own JDBC connection from the driver, URL and credentials it
		// receives. Taking them from the context data source makes it write to the same H2
		// database.
		GeneradorExportacionS servicio = (GeneradorExportacionS) GeneradorExportacionFactory.getBean("generadorExportacionServicioTrans");
		File zip = carpeta.newFile("j12.zip");
		ZipOutputStream salida = new ZipOutputStream(new FileOutputStream(zip));
		salida.putNextEntry(new ZipEntry("j12.txt"));
		salida.write(Files.readAllBytes(archivo("j12.txt").toPath()));
		// Closing the stream finishes the zip archive; without it the file would have no central
		// directory and could not be read.
		salida.close();
		Document especificacion = especificacion("j12.xml");
		// Setting archivoZip to the affirmative message value asks the import to unzip the file
		// first.
		especificacion.getDocumentElement().setAttribute("archivoZip", m("valorAfirmacion"));
		Long id = servicio.importarDatos(especificacion, zip, "J12Z", "org.h2.Driver", ds.getUrl(), ds.getUsername(), ds.getPassword());
		// NOMBREARCHIVO records the zip name, not the name of the entry inside it.
		assertEquals("[{IDCAB=" + id + ", NOMBREARCHIVO=j12.zip, ESTADO=VAL, TOTAL=6.50}]",
				filas("SELECT IDCAB, NOMBREARCHIVO, ESTADO, TOTAL FROM J12CABECERA WHERE NUMEROENTREGA = 'J12Z'"));
		assertEquals("[{ARTICULO=A1, CANTIDAD=2.00}, {ARTICULO=B2, CANTIDAD=3.00}, {ARTICULO=B2, CANTIDAD=1.50}]",
				filas("SELECT ARTICULO, CANTIDAD FROM J12DETALLE WHERE IDCAB = ? AND NUMEROENTREGA = 'J12Z' ORDER BY NUMEROLINEA", id));
	}

	@Test
	public void lineaConErroresYCabecerasSiguientes() throws Exception {
		// The error file yields two headers with consecutive keys, so the first is id - 1.
		Long id = gestor.importarDatos(especificacion("j12.xml"), archivo("j12errores.txt"), "J12E", null);
		// la segunda cabecera no arrastra el error de detalle de la primera
		assertEquals("[{IDCAB=" + (id - 1) + ", ESTADO=" + m("SUB") + ", OBSERVACION=" + m("observacionEstado") + " " + m("observacionErrorDetalle")
				+ "}, {IDCAB=" + id + ", ESTADO=VAL, OBSERVACION=" + m("observacionExito") + "}]",
				filas("SELECT IDCAB, ESTADO, OBSERVACION FROM J12CABECERA WHERE NUMEROENTREGA = 'J12E' ORDER BY IDCAB"));
		// longitud excedida y fecha inválida: estado de error y observación; el valor se recorta
		String c = m("validarCampoEtiqueta");
		// Each error is label, column, message, maximum or position, ":" and the raw value. Errors
		// are concatenated with no separator. B22222 exceeds length 5, so it is stored trimmed to
		// B2222, and the unreadable date leaves FECHAREQ null.
		assertEquals("[{IDCAB=" + (id - 1) + ", ARTICULO=B2222, FECHAREQ=null, ESTADO=ERR, OBSERVACION=" + c + " ARTICULO " + m("validarCampoLongitud")
				+ " 5: B22222" + c + " FECHAREQ " + m("validarCampoFecha") + " 7: 31/12/2024}]",
				filas("SELECT IDCAB, ARTICULO, FECHAREQ, ESTADO, OBSERVACION FROM J12DETALLE WHERE NUMEROENTREGA = 'J12E' AND ESTADO <> 'VAL'"));
	}

	@Test
	public void fechaInexistenteEsInvalida() throws Exception {
		File txt = carpeta.newFile("j12fecha.txt");
		// One header, one detail and a trailer; 2024-02-30 must be rejected rather than rolled
		// over into March.
		Files.write(txt.toPath(), "C|P79|2024-03-05\nD|A1|1|2024-02-30\nT|1\n".getBytes("UTF-8"));
		gestor.importarDatos(especificacion("j12.xml"), txt, "J12F", null);
		assertEquals("[{FECHAREQ=null, ESTADO=ERR, OBSERVACION=" + m("validarCampoEtiqueta") + " FECHAREQ " + m("validarCampoFecha") + " 7: 2024-02-30}]",
				filas("SELECT FECHAREQ, ESTADO, OBSERVACION FROM J12DETALLE WHERE NUMEROENTREGA = 'J12F'"));
	}

	@Test
	public void archivoSinCabeceraAlInicioSeRechaza() throws Exception {
		try {
			gestor.importarDatos(especificacion("j12.xml"), archivo("j12estructura.txt"), "J12S", null);
			fail();
		} catch (GeneradorExportacionException e) {
			// The message must name the expected header marker "C", right after the structure
			// error text.
			assertTrue(e.getMessage(), e.getMessage().contains(m("validarEstructuraCabeceraExcepcion") + "C"));
		}
		// The rejection leaves no detail rows for this delivery.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM J12DETALLE WHERE NUMEROENTREGA = 'J12S'"));
	}
	@Test
	public void lineaQueNoSePuedeInsertarDetieneLaMigracion() throws Exception {
		Document especificacion = especificacion("j12.xml");
		// la tabla de equivalencias no tiene las columnas del detalle: la base rechaza cada línea de detalle
		((Element) especificacion.getElementsByTagName("detalle").item(0)).setAttribute("destinoDetalle", "J12ARTICULO");
		try {
			// No row is checked here; the test only expects the exception.
			gestor.importarDatos(especificacion, archivo("j12.txt"), "J12F", null);
			fail();
		} catch (GeneradorExportacionException e) {
		}
	}

	/**
	 * Looks up the order header by order number.
	 */
	static final String PEDIDO = "SELECT CODIGOPEDIDO, CODIGOPROVEEDOR, FECHAELABORACION, ESTADOPEDIDO FROM SSB2BTPEDIDO WHERE NUMEROPEDIDO = ?";
	/**
	 * Merges the three level tables into one shape, with N as D for detail, T for distribution and
	 * P for footer. ?1 reuses the single order-number argument, and sorting by N, code and local
	 * puts D rows first, then P, then T.
	 */
	static final String NIVELES = "SELECT 'D' N, CODIGOPEDIDO, CODIGOARTICULO, NULL L, CANTIDAD FROM SSB2BTPEDIDODETALLE WHERE NUMEROPEDIDO = ?1"
			+ " UNION ALL SELECT 'T', CODIGOPEDIDO, CODIGOARTICULO, CODIGOLOCAL, CANTIDAD FROM SSB2BTPEDIDODISTRIBUCION WHERE NUMEROPEDIDO = ?1"
			+ " UNION ALL SELECT 'P', CODIGOPEDIDO, CODIGOPIE, NULL, TOTAL FROM SSB2BTPEDIDOPIE WHERE NUMEROPEDIDO = ?1 ORDER BY 1, 3, 4";

	@Test
	public void cuatroNivelesEnLasTablasDePedidos() throws Exception {
		// Read before the import: the footer code written by the import is expected to be the
		// current maximum plus one, or 1 on an empty table.
		Long pie = jdbc.queryForLong("SELECT COALESCE(MAX(CODIGOPIE), 0) + 1 FROM SSB2BTPEDIDOPIE");
		Long id = gestor.transImportarDatosTresNiveles(especificacion("j13.xml"), archivo("j13.txt"), "J13", new StringBuilder());
		// The returned id is the new order's CODIGOPEDIDO; the file carries order number 9001 and
		// provider 77.
		assertEquals("[{CODIGOPEDIDO=" + id + ", CODIGOPROVEEDOR=77, FECHAELABORACION=2024-03-05 00:00:00.0, ESTADOPEDIDO=null}]", filas(PEDIDO, 9001));
		// p.substring(4) drops "{N=D", so t is "{N=T, CODIGOPEDIDO=" + id + ", ", the prefix of
		// each distribution row.
		String p = "{N=D, CODIGOPEDIDO=" + id + ", ", t = "{N=T" + p.substring(4);
		// Details hold 12 and 3, so the footer total is 15. The 12 units of 7861234500011 are
		// split as 5 and 7 over locals 1 and 2, and the 3 units of 7861234500028 all go to local
		// 1.
		assertEquals("[" + p + "CODIGOARTICULO=7861234500011, L=null, CANTIDAD=12.00}, " + p + "CODIGOARTICULO=7861234500028, L=null, CANTIDAD=3.00}, "
				+ "{N=P, CODIGOPEDIDO=" + id + ", CODIGOARTICULO=" + pie + ", L=null, CANTIDAD=15.00}, " + t + "CODIGOARTICULO=7861234500011, L=1, CANTIDAD=5.00}, "
				+ t + "CODIGOARTICULO=7861234500011, L=2, CANTIDAD=7.00}, " + t + "CODIGOARTICULO=7861234500028, L=1, CANTIDAD=3.00}]", filas(NIVELES, 9001));
	}

	@Test
	public void pedidoYaOrdenadoSeActualiza() throws Exception {
		// Pre-creates order 900002 so the import must find it by order number 9002 and reuse it
		// instead of creating another.
		jdbc.update("INSERT INTO SSB2BTPEDIDO VALUES(900002, 1, 9002, '2024-03-05 00:00:00', 'ORDS')");
		for (String estado : new String[] { "ORDS", "ORDO" }) {
			jdbc.update("UPDATE SSB2BTPEDIDO SET ESTADOPEDIDO = ? WHERE CODIGOPEDIDO = 900002", estado);
			// Both states ORDS and ORDO must lead to an update of the existing order, returning
			// its key each time.
			assertEquals(Long.valueOf(900002), gestor.transImportarDatosTresNiveles(especificacion("j13.xml"), archivo("j13ords.txt"), "J13", new StringBuilder()));
		}
		// la segunda vez el detalle ya existe: no se duplica ningún nivel
		assertEquals("[{CODIGOPEDIDO=900002, CODIGOPROVEEDOR=1, FECHAELABORACION=2024-03-05 00:00:00.0, ESTADOPEDIDO=ORDO}]", filas(PEDIDO, 9002));
		// One row per level after two imports shows the second run added nothing.
		assertEquals("[D, P, T]", jdbc.queryForList("SELECT N FROM (" + NIVELES + ") WHERE CODIGOPEDIDO = 900002", String.class, 9002).toString());
	}

	@Test
	public void pedidoConErrorSeDeshace() throws Exception {
		StringBuilder info = new StringBuilder();
		try {
			// The info builder is filled by the call; the test only checks the exception.
			gestor.transImportarDatosTresNiveles(especificacion("j13.xml"), archivo("j13error.txt"), "J13", info);
			fail();
		} catch (GeneradorExportacionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Articulo Inexistente"));
		}
		// Both queries must be empty: the failed order leaves neither its header nor any level
		// row.
		assertEquals("[]", filas(PEDIDO, 9004));
		assertEquals("[]", filas(NIVELES, 9004));
	}

	/**
	 * The name is fixed, so a test can call this only once; TemporaryFolder.newFile fails when the
	 * file already exists.
	 */
	static File archivoJ13(TemporaryFolder carpeta, String contenido) throws Exception {
		File archivo = carpeta.newFile("j13.txt");
		Files.write(archivo.toPath(), contenido.getBytes("ISO-8859-1"));
		return archivo;
	}

	@Test
	public void cadaCabeceraAbreSuPedido() throws Exception {
		// Two orders in one file, 9008 and 9009, each with one detail, one distribution and one
		// footer line.
		File txt = archivoJ13(carpeta, "C|77|9008|20240305\nD|7861234500011|2\nT|7861234500011|1|2\nP|2\n"
				+ "C|77|9009|20240306\nD|7861234500028|1\nT|7861234500028|1|1\nP|1\n");
		Long id = gestor.transImportarDatosTresNiveles(especificacion("j13.xml"), txt, "J13", new StringBuilder());
		// The returned key is the one for the last header, 9009.
		assertEquals("[{CODIGOPEDIDO=" + id + ", CODIGOPROVEEDOR=77, FECHAELABORACION=2024-03-06 00:00:00.0, ESTADOPEDIDO=null}]", filas(PEDIDO, 9009));
		assertEquals("[D, P, T]", jdbc.queryForList("SELECT N FROM (" + NIVELES + ") WHERE CODIGOPEDIDO = " + id, String.class, 9009).toString());
		// The first header's order is found by number, showing it also got its own rows.
		Long primero = jdbc.queryForLong("SELECT CODIGOPEDIDO FROM SSB2BTPEDIDO WHERE NUMEROPEDIDO = 9008");
		assertEquals("[D, P, T]", jdbc.queryForList("SELECT N FROM (" + NIVELES + ") WHERE CODIGOPEDIDO = " + primero, String.class, 9008).toString());
	}

	@Test
	public void errorAlArmarUnRegistroDeshaceElPedido() throws Exception {
		Document especificacion = especificacion("j13.xml");
		// CANTIDAD del detalle sin <obligatorio>: su validación falla al leer la línea de detalle
		Node obligatorio = especificacion.getElementsByTagName("obligatorio").item(6);
		obligatorio.getParentNode().removeChild(obligatorio);
		// A valid one-order file, so the only failure comes from the edited specification.
		File txt = archivoJ13(carpeta, "C|77|9010|20240305\nD|7861234500011|4\nT|7861234500011|1|4\nP|4\n");
		try {
			gestor.transImportarDatosTresNiveles(especificacion, txt, "J13", new StringBuilder());
			fail();
		} catch (GeneradorExportacionException e) {
		}
		// Order 9010 is rolled back completely.
		assertEquals("[]", filas(PEDIDO, 9010));
		assertEquals("[]", filas(NIVELES, 9010));
	}

	@Test
	public void cabeceraConTextoOVaciaSeDeshace() throws Exception {
		Document especificacion = especificacion("j13.xml");
		// The second campo element becomes an optional character column mapped to ESTADOPEDIDO.
		// The edited document is reused for both files.
		Element campo = (Element) especificacion.getElementsByTagName("campo").item(1);
		campo.setAttribute("nombre", "ESTADOPEDIDO");
		campo.getElementsByTagName("obligatorio").item(0).setTextContent("NO");
		campo.getElementsByTagName("tipo").item(0).setTextContent(m("tipoDatoCaracter"));
		// una cabecera con texto y otra con el texto vacío se borran al deshacer
		for (String[] caso : new String[][] { { "j13texto.txt", "9006" }, { "j13vacio.txt", "9007" } }) {
			try {
				gestor.transImportarDatosTresNiveles(especificacion, archivo(caso[0]), "J13", new StringBuilder());
				fail();
			} catch (GeneradorExportacionException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Articulo Inexistente"));
			}
			// Rollback must also delete a header whose state column was filled from the file.
			assertEquals("[]", filas(PEDIDO, Long.valueOf(caso[1])));
			assertEquals("[]", filas(NIVELES, Long.valueOf(caso[1])));
		}
	}

	@Test
	public void pedidoExistenteConErrorConservaLasFilasQueYaTenia() throws Exception {
		// Existing order 900005 already holds one detail and one distribution row before the
		// import.
		jdbc.update("INSERT INTO SSB2BTPEDIDO VALUES(900005, 1, 9005, '2024-03-05 00:00:00', 'ORDS')");
		jdbc.update("INSERT INTO SSB2BTPEDIDODETALLE VALUES(900005, '7861234500011', 4, 9005)");
		jdbc.update("INSERT INTO SSB2BTPEDIDODISTRIBUCION VALUES(900005, '7861234500011', 1, 4, 9005)");
		try {
			gestor.transImportarDatosTresNiveles(especificacion("j13.xml"), archivo("j13existente.txt"), "J13", new StringBuilder());
			fail();
		} catch (GeneradorExportacionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Articulo Inexistente"));
		}
		// se deshace solo el detalle nuevo
		assertEquals("[{CODIGOPEDIDO=900005, CODIGOPROVEEDOR=1, FECHAELABORACION=2024-03-05 00:00:00.0, ESTADOPEDIDO=ORDS}]", filas(PEDIDO, 9005));
		// Only the two rows inserted by the test remain; no footer or new detail survives the
		// failed import.
		assertEquals("[{N=D, CODIGOPEDIDO=900005, CODIGOARTICULO=7861234500011, L=null, CANTIDAD=4.00}, "
				+ "{N=T, CODIGOPEDIDO=900005, CODIGOARTICULO=7861234500011, L=1, CANTIDAD=4.00}]", filas(NIVELES, 9005));
	}
}
