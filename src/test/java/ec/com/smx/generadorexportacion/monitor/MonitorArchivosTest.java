/*
 * Tests for the file monitor service. They store formats and their fields through Hibernate,
 * import fixed-width and separated files into client tables J14CAB and J14DET, and write outgoing
 * sends in plain, separated, encrypted and query-driven forms. Import tests start a reception, run
 * importarDatos, and check the client tables, RECEPCION and DETALLERECEPCION. Formats are built
 * through the static campos list: formato clears it, campo appends to it, and guardar saves the
 * format and then every pending field. That order must hold for each format, or fields end up
 * under the wrong format.
 */
package ec.com.smx.generadorexportacion.monitor;

import static ec.com.smx.generadorexportacion.util.GeneradorExportacionConstantes.*;
import static org.junit.Assert.*;

import EncriptaSMX.EncriptaLineaSMX;
import ec.com.smx.framework.common.util.JulianDay;
import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.dto.id.RecepcionID;
import ec.com.smx.generadorexportacion.estructura.InfoRecepcionEST;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.gestor.ManejoArchivoG;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;

/** Importación a las tablas del cliente y envíos a través de monitorArchivosGeServicioTrans. */
public class MonitorArchivosTest {

	/**
	 * NUMREC is the reception code the import writes into the header.
	 */
	static final String CABECERA = "SELECT CODIGO, TOTAL, ESTLEC, OBS, ARCHIVO FROM J14CAB WHERE NUMREC = ?";
	/**
	 * Detail rows in their numbering order, so assertions can compare lists by position.
	 */
	static final String DETALLES = "SELECT NUMDET, CODIGO, CANTIDAD, LOTE, ESTLEC, OBS FROM J14DET WHERE NUMREC = ? ORDER BY NUMDET";
	static final ImportacionListener[] SIN_OYENTES = new ImportacionListener[0];

	static ManejoArchivoG monitor;
	static HibernateTemplate ht;
	static JdbcTemplate jdbc;
	/**
	 * Created once: J14SEP with ";" separators, J14FIJ fixed width, and J15MAP read through a
	 * query.
	 */
	static FormatoID separado, fijo, porMapa;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void crearFormatosYTablas() throws Exception {
		// The transactional monitor bean, used through the ManejoArchivoG type like the plain file
		// manager.
		monitor = (ManejoArchivoG) GeneradorExportacionFactory.getBean("monitorArchivosGeServicioTrans");
		ht = new HibernateTemplate((SessionFactory) GeneradorExportacionFactory.getBean("sessionFactory"));
		jdbc = new JdbcTemplate((DataSource) GeneradorExportacionFactory.getBean("dataSource"));
		// NUMREC ties detail rows to their header. FECLEC, ESTLEC and OBS are the read date, state
		// and observation columns named in formatoJ14.
		jdbc.execute("CREATE TABLE IF NOT EXISTS J14CAB (NUMREC BIGINT, ARCHIVO VARCHAR(200), FECLEC TIMESTAMP, "
				+ "ESTLEC VARCHAR(3), OBS VARCHAR(100), CODIGO VARCHAR(6), TOTAL INT)");
		jdbc.execute("CREATE TABLE IF NOT EXISTS J14DET (NUMREC BIGINT, NUMDET BIGINT, FECLEC TIMESTAMP, "
				+ "ESTLEC VARCHAR(3), OBS VARCHAR(100), CODIGO VARCHAR(6), CANTIDAD INT, LOTE VARCHAR(10))");
		separado = formatoJ14("J14SEP", ";");
		fijo = formatoJ14("J14FIJ", null);

		// J15MAP has only detail fields. Its rows come from the J15ARTICULO view filtered by the
		// :lote named parameter, which the send in enviosPorEnvioFormatoMapaYEncriptados supplies.
		FormatoDTO f = formato("J15MAP", null);
		f.setNombreVista("J15ARTICULO");
		f.setNombreClase(RegistroMonitor.class.getName());
		f.setCondicionConsulta("LOTE = :lote ORDER BY CODIGO");
		campo(f, TIPO_ESTRUCTURA_DETALLE, 1, "codigo", TIPO_DATO_TEXTO, 6, null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 2, "cantidad", TIPO_DATO_ENTERO, 4, null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 3, "lote", TIPO_DATO_TEXTO, 2, null);
		porMapa = guardar(f);
	}

	/** Cabecera H+codigo; detalle D+codigo+cantidad+lote (no leído: "L-${lote}"); total T+cantidad, que va a TOTAL. */
	static FormatoID formatoJ14(String codigo, String separador) {
		FormatoDTO f = formato(codigo, separador);
		f.setTieneCabecera(true);
		f.setTieneTotal(true);
		// Without a separator, records are cut by field widths, so line breaks are not needed;
		// sinSaltosDeLineaDesdeFlujo reads such a stream.
		f.setIgnorarSaltoLinea(separador == null);
		f.setPreambuloCabecera("H");
		f.setPreambuloTotal("T");
		f.setNombreTablaCabecera("J14CAB");
		f.setNombreVista("J14DET");
		f.setCampoCabeceraNombreArchivo("ARCHIVO");
		f.setCampoCabeceraNumeroRecepcion("NUMREC");
		f.setCampoCabeceraFechaLectura("FECLEC");
		f.setCampoCabeceraEstadoLectura("ESTLEC");
		f.setCampoCabeceraObservaciones("OBS");
		f.setCampoDetalleNumeroRecepcion("NUMREC");
		f.setCampoDetalleNumeroDetalle("NUMDET");
		f.setCampoDetalleFechaLectura("FECLEC");
		f.setCampoDetalleEstadoLectura("ESTLEC");
		f.setCampoDetalleObservaciones("OBS");
		f.setEstadoLecturaOk("S");
		f.setEstadoLecturaError("E");
		f.setNombreClaseCabecera(RegistroMonitor.class.getName());
		f.setNombreClase(RegistroMonitor.class.getName());
		f.setNombreClaseTotal(RegistroMonitor.class.getName());
		// Fields with no property only carry the literal record marker as their default.
		campo(f, TIPO_ESTRUCTURA_CABECERA, 1, null, TIPO_DATO_TEXTO, 1, "H");
		campo(f, TIPO_ESTRUCTURA_CABECERA, 2, "codigo", TIPO_DATO_TEXTO, 6, null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 1, null, TIPO_DATO_TEXTO, 1, "D");
		campo(f, TIPO_ESTRUCTURA_DETALLE, 2, "codigo", TIPO_DATO_TEXTO, 6, null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 3, "cantidad", TIPO_DATO_ENTERO, 4, null);
		// The lote is not taken from the file. Its default "L-${lote}" is filled from the
		// variables map, so lote=7 stores L-7, and with no value the text stays as written.
		campo(f, TIPO_ESTRUCTURA_DETALLE, 4, "lote", TIPO_DATO_TEXTO, 8, "L-${lote}").setLeerCampo(false);
		campo(f, TIPO_ESTRUCTURA_TOTAL, 1, null, TIPO_DATO_TEXTO, 1, "T");
		// The total's quantity is stored in the TOTAL column instead of the derived CANTIDAD.
		campo(f, TIPO_ESTRUCTURA_TOTAL, 2, "cantidad", TIPO_DATO_ENTERO, 4, null).setNombreCampo("TOTAL");
		return guardar(f);
	}

	static FormatoDTO formato(String codigo, String separador) {
		FormatoDTO f = new FormatoDTO();
		f.setId(new FormatoID());
		f.getId().setCodigoSistema("J14");
		f.getId().setCodigoCompania(1);
		f.getId().setCodigoFormato(codigo);
		f.setSeparadorCampos(separador);
		f.setFechaRegistro(new Date());
		// Clears the pending fields, so formato must come before the campo calls for the same
		// format.
		campos.clear();
		return f;
	}

	/**
	 * Pending fields of the format being built; shared static state, emptied by formato.
	 */
	static List<CampoFormatoDTO> campos = new ArrayList<CampoFormatoDTO>();

	static FormatoID guardar(FormatoDTO f) {
		// The format is saved first so it exists when its fields, which carry its codes in their
		// ids, are stored.
		ht.save(f);
		for (CampoFormatoDTO c : campos)
			ht.save(c);
		return f.getId();
	}

	/** Texto a la izquierda con espacios; enteros a la derecha con ceros. */
	static CampoFormatoDTO campo(FormatoDTO f, String ubicacion, int orden, String propiedad, String tipo, int longitud,
			String defecto) {
		CampoFormatoDTO c = new CampoFormatoDTO();
		c.getId().setCodigoSistema("J14");
		c.getId().setCodigoCompania(1);
		c.getId().setCodigoFormato(f.getId().getCodigoFormato());
		// The field code joins location and order, so each location and order pair must be unique
		// within a format.
		c.getId().setCodigoCampoFormato(ubicacion + orden);
		c.setNombrePropiedad(propiedad);
		// For example, "codigo" maps to column CODIGO; marker fields get no column.
		c.setNombreCampo(propiedad == null ? null : propiedad.toUpperCase());
		c.setUbicacionCampo(ubicacion);
		c.setOrden(orden);
		c.setTipoDato(tipo);
		c.setLongitud(longitud);
		boolean texto = tipo.equals(TIPO_DATO_TEXTO);
		c.setAlineacion(texto ? ALINEACION_IZQUIERDA : ALINEACION_DERECHA);
		c.setCaracterRelleno(texto ? " " : "0");
		c.setValorDefecto(defecto);
		// Callers change these defaults on the returned object, as formatoJ14 does for lote and
		// the total.
		c.setLeerCampo(true);
		c.setEsContador(false);
		campos.add(c);
		return c;
	}

	static RecepcionID recepcion(FormatoID formato) throws Exception {
		// The reception's codigoRecepcion is what the import later writes to NUMREC.
		return monitor.inicializarRecepcion(formato, "j14").getId();
	}

	static File archivo(TemporaryFolder carpeta, String contenido) throws Exception {
		File archivo = carpeta.newFile();
		// Written as ISO-8859-1, one byte per character, so fixed widths match the text.
		Files.write(archivo.toPath(), contenido.getBytes("ISO-8859-1"));
		return archivo;
	}

	static List<String> detalles(RecepcionID id) {
		List<String> filas = new ArrayList<String>();
		// Each row becomes its values in selected order, for example "[1, P1, 5, L-7, S, null]".
		for (Map<String, Object> fila : jdbc.queryForList(DETALLES, id.getCodigoRecepcion()))
			filas.add(fila.values().toString());
		return filas;
	}

	static Map<String, Object> cabecera(RecepcionID id) {
		return jdbc.queryForMap(CABECERA, id.getCodigoRecepcion());
	}

	static String estado(RecepcionID id) {
		return jdbc.queryForObject("SELECT ESTADORECEPCION FROM RECEPCION WHERE CODIGORECEPCION = ?", String.class, id.getCodigoRecepcion());
	}

	@Test
	public void conSaltosDeLineaYVariables() throws Exception {
		RecepcionID id = recepcion(separado);
		// CRLF endings with separators. "0005" and "12" both parse as integers, and the total
		// "0017" is stored as 17.
		File archivo = archivo(carpeta, "H;ABC123\r\nD;P1;0005\r\nD;P2;12\r\nT;0017\r\n");
		String sesiones = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		// Open H2 sessions are counted before the import, so any connection left open would change
		// the count.
		int abiertas = jdbc.queryForInt(sesiones);
		InfoRecepcionEST info = monitor.importarDatos(id, SIN_OYENTES, archivo, "j14",
				Collections.singletonMap("lote", "7"));
		// cada registro grabado devuelve su conexion
		assertEquals(abiertas, jdbc.queryForInt(sesiones));

		Map<String, Object> cab = cabecera(id);
		assertEquals("ABC123", cab.get("CODIGO"));
		assertEquals(17, cab.get("TOTAL"));
		assertEquals("S", cab.get("ESTLEC"));
		assertNull(cab.get("OBS"));
		assertEquals(archivo.toString(), cab.get("ARCHIVO"));
		assertEquals(Arrays.asList("[1, P1, 5, L-7, S, null]", "[2, P2, 12, L-7, S, null]"), detalles(id));
		assertEquals(2, jdbc.queryForInt("SELECT COUNT(*) FROM J14DET WHERE NUMREC = ? AND FECLEC IS NOT NULL",
				id.getCodigoRecepcion()));

		assertEquals("ABC123", ((RegistroMonitor) info.getObjetoCabecera()).getCodigo());
		assertEquals(Integer.valueOf(17), ((RegistroMonitor) info.getObjetoTotales()).getCantidad());
		assertEquals(2, info.getObjetosDetalle().size());
		assertEquals(RECEPCION_ESTADORECEPCION_TERMINADO_EXITOSAMENTE, estado(id));
		// cada línea queda en DETALLERECEPCION con su tipo y su estado
		List<String> lineas = new ArrayList<String>();
		for (Map<String, Object> fila : jdbc.queryForList("SELECT CODIGODETALLE, CONTENIDOREGISTRO, TIPOREGISTRO, ESTADODETALLE"
				+ " FROM DETALLERECEPCION WHERE CODIGORECEPCION = ? ORDER BY CODIGODETALLE", id.getCodigoRecepcion()))
			lineas.add(fila.values().toString());
		// Lines are numbered from 1, with types CAB, DET and TOT, and detail state 0 on success.
		assertEquals(Arrays.asList("[1, H;ABC123, CAB, 0]", "[2, D;P1;0005, DET, 0]", "[3, D;P2;12, DET, 0]", "[4, T;0017, TOT, 0]"), lineas);
		assertEquals(4, info.getDetallesRecepcion().size());
	}

	@Test
	public void sinSaltosDeLineaDesdeFlujo() throws Exception {
		RecepcionID id = recepcion(fijo);
		// Widths follow the format: H+6, D+6+4 and T+4, for example "DP1    0005". The stream
		// overload takes no variables and no file, so lote keeps its literal text and ARCHIVO
		// stays null.
		monitor.importarDatos(id, SIN_OYENTES,
				new ByteArrayInputStream("HABC123DP1    0005DP2    0012T0017".getBytes("ISO-8859-1")), "j14");

		Map<String, Object> cab = cabecera(id);
		assertEquals("ABC123", cab.get("CODIGO"));
		assertEquals(17, cab.get("TOTAL"));
		assertNull(cab.get("ARCHIVO"));
		assertEquals(Arrays.asList("[1, P1, 5, L-${lote}, S, null]", "[2, P2, 12, L-${lote}, S, null]"), detalles(id));
	}

	@Test
	public void lineaConCamposFaltantesQuedaConEstadoDeErrorYMarcaLaCabecera() throws Exception {
		RecepcionID id = recepcion(separado);
		monitor.importarDatos(id, SIN_OYENTES, archivo(carpeta, "H;X9\nD;P3\nD;P4;0002\nT;0002\n"), "j14",
				new HashMap<String, String>());

		assertEquals(Arrays.asList("[1, P3, null, L-${lote}, E, \n(2,DET3): No alcanza a ser leido.]",
				"[2, P4, 2, L-${lote}, S, null]"), detalles(id));
		Map<String, Object> cab = cabecera(id);
		assertEquals("E", cab.get("ESTLEC"));
		// The header takes the error state and the same observation, and the reception ends with
		// error.
		assertEquals("\n(2,DET3): No alcanza a ser leido.", cab.get("OBS"));
		assertEquals(RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR, estado(id));
	}

	/** Un último campo vacío se lee como nulo; un texto en un campo numérico deja la línea con error. */
	@Test
	public void ultimoCampoVacioSeLeeYTextoEnCampoNumericoEsError() throws Exception {
		RecepcionID id = recepcion(separado);
		monitor.importarDatos(id, SIN_OYENTES, archivo(carpeta, "H;X8\nD;P5;\nD;P6;1X\nT;0001\n"), "j14",
				new HashMap<String, String>());

		assertEquals(Arrays.asList("[1, P5, null, L-${lote}, S, null]", "[2, P6, null, L-${lote}, E, \n(3,DET3): No pudo ser leido.]"),
				detalles(id));
		assertEquals(RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR, estado(id));
	}

	/** Anota "codigo" por cada objeto incluido, "fin:N" al terminar y "error:N" ante un error. */
	static class Oyente implements GeneracionExportacionListener {
		/**
		 * Events are stored in the order the listener receives them.
		 */
		final List<String> eventos = new ArrayList<String>();
		public void recibirNotificacionInclusionObjeto(EnvioDTO envio, Object objeto, Date fecha) {
			eventos.add(((RegistroMonitor) objeto).getCodigo());
		}
		public void recibirNotificacionFinalizacionExitosaEnvio(EnvioDTO envio, Collection objetos, Date fecha) {
			eventos.add("fin:" + objetos.size());
		}
		public void recibirNotificacionErrorEnvio(EnvioDTO envio, Collection objetos, Object conError, Throwable error, Date fecha) {
			eventos.add("error:" + objetos.size());
		}
	}

	@Test
	public void enviosPorEnvioFormatoMapaYEncriptados() throws Exception {
		// One header object, two details and one total; each carries only the fields its section
		// writes.
		List<RegistroMonitor> datos = Arrays.asList(new RegistroMonitor("ABC123", null, null), new RegistroMonitor("P1", 5, "L1"),
				new RegistroMonitor("P2", 12, "L2"), new RegistroMonitor(null, 17, null));
		// Text is padded with spaces on the right and integers with zeros on the left, so lote L1
		// becomes "L1" plus six spaces.
		List<String> lineas = Arrays.asList("HABC123", "DP1    0005L1      ", "DP2    0012L2      ", "T0017");
		GeneracionExportacionListener[] ninguno = new GeneracionExportacionListener[0];
		File archivo = carpeta.newFile();

		EnvioDTO envio = monitor.inicializarEnvio(fijo, "j15");
		// Send codes start with today's Julian day from JulianDay.
		assertTrue(envio.getId().getCodigoEnvio().toString().startsWith(new JulianDay(new Date()).getGregorianToJulian()));
		assertEquals(ENVIO_ESTADO_REGISTRADO, jdbc.queryForObject("SELECT ESTADOENVIO FROM ENVIO WHERE CODIGOENVIO = ?",
				String.class, envio.getId().getCodigoEnvio()));

		Oyente oyente = new Oyente();
		monitor.transRealizarEnvioDatos(datos, new GeneracionExportacionListener[] { oyente }, envio.getId(), archivo, "j15");
		assertEquals(lineas, Files.readAllLines(archivo.toPath()));
		// The listener is told only about the two detail objects, then about the finish with 2.
		assertEquals("[P1, P2, fin:2]", oyente.eventos.toString());

		// The FormatoID overload sends again with the separated format into the same file. Fields
		// keep their padding between separators.
		monitor.transRealizarEnvioDatos(datos, ninguno, separado, archivo, "j15");
		assertEquals(Arrays.asList("H;ABC123", "D;P1    ;0005;L1      ", "D;P2    ;0012;L2      ", "T;0017"),
				Files.readAllLines(archivo.toPath()));

		monitor.transRealizarEnvioEncriptacionJDE(datos, ninguno, envio.getId(), archivo, "j15");
		List<String> descifradas = new ArrayList<String>();
		for (String linea : Files.readAllLines(archivo.toPath()))
			descifradas.add(new EncriptaLineaSMX(linea, false).retorno);
		assertEquals(lineas, descifradas);

		jdbc.execute("CREATE TABLE IF NOT EXISTS J15ARTICULO (CODIGO VARCHAR(6) PRIMARY KEY, CANTIDAD INT, LOTE VARCHAR(2))");
		jdbc.execute("MERGE INTO J15ARTICULO VALUES ('SAL', 3, 'A'), ('TE', 40, 'B'), ('PAN', 7, 'A')");
		monitor.transRealizarEnvioDatos(Collections.singletonMap("lote", "A"), ninguno,
				monitor.inicializarEnvio(porMapa, "j15").getId(), archivo, "j15");
		// Only lote A rows, sorted by CODIGO: PAN before SAL, with TE left out.
		assertEquals(Arrays.asList("PAN   0007A ", "SAL   0003A "), Files.readAllLines(archivo.toPath()));
	}

	@Test
	public void fechaNulaSaleConSuValorPorDefecto() throws Exception {
		FormatoDTO f = formato("J15FEC", null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 1, "codigo", TIPO_DATO_TEXTO, 6, null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 2, "lote", TIPO_DATO_FECHA, 8, "20240101");
		File archivo = carpeta.newFile();
		monitor.transRealizarEnvioDatos(Arrays.asList(new RegistroMonitor("P1", 1, null)), new GeneracionExportacionListener[0],
				guardar(f), archivo, "j15");
		// The null date field is written as its default "20240101".
		assertEquals(Arrays.asList("P1    20240101"), Files.readAllLines(archivo.toPath()));
	}

	@Test
	public void sinCabeceraCadaOyenteOyeElErrorUnaVez() throws Exception {
		EnvioID envio = monitor.inicializarEnvio(fijo, "j15").getId();
		Oyente oyente = new Oyente();
		GeneracionExportacionListener[] oyentes = { oyente };
		try {
			// The fixed format requires a header, so an empty list fails before any line is
			// written.
			monitor.transRealizarEnvioDatos(Collections.emptyList(), oyentes, envio, carpeta.newFile(), "j15");
			fail();
		} catch (GeneradorExportacionException ex) {
			assertEquals(ERROR_FALTA_ENCABEZADO, ex.getMessage());
		}
		try {
			monitor.transRealizarEnvioEncriptacionJDE(Collections.emptyList(), oyentes, envio, carpeta.newFile(), "j15");
			fail();
		} catch (GeneradorExportacionException ex) {
		}
		// Each of the two failed sends notifies the listener once, with no objects.
		assertEquals("[error:0, error:0]", oyente.eventos.toString());
	}
}
