/*
 * Runs the reception import end to end against the Spring context and the database. preparar
 * registers two fixed-width formats with the same layout; one reads line by line, and the other is
 * fed a stream without line breaks. Each test opens its own reception with inicializarRecepcion
 * before importing. The imported objects are checked in memory, and the stored DETALLERECEPCION
 * and RECEPCION rows are checked through plain SQL. Record widths are the sums of the field
 * lengths in formato: 13 for the header, 24 for a detail and 9 for the total.
 */
package ec.com.smx.generadorexportacion.recepcion;

import static ec.com.smx.generadorexportacion.util.GeneradorExportacionConstantes.*;
import static org.junit.Assert.*;

import ec.com.smx.framework.common.util.JulianDay;
import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.estructura.InfoFormatoEST;
import ec.com.smx.generadorexportacion.estructura.InfoRecepcionEST;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.gestor.ManejoArchivoGImpl;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;
import ec.com.smx.generadorexportacion.recepcion.RecepcionBeans.Cab;
import ec.com.smx.generadorexportacion.recepcion.RecepcionBeans.Det;
import ec.com.smx.generadorexportacion.recepcion.RecepcionBeans.Tot;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Document;

/** Recepciones, lectura con y sin saltos de línea, formato XML, detalles migrados. */
public class RecepcionImportacionTest {

	/**
	 * Set once in preparar and shared by all tests; each test creates its own reception on these
	 * two formats.
	 */
	private static GeneradorExportacionS servicio;
	private static ManejoArchivoGImpl gestor;
	private static JdbcTemplate jdbc;
	private static FormatoID conSalto, sinSalto;
	private static File archivo;

	@BeforeClass
	public static void preparar() throws Exception {
		servicio = (GeneradorExportacionS) GeneradorExportacionFactory.getBean("generadorExportacionServicioTrans");
		// gestor must be assigned before the formato calls below, because they save through it.
		gestor = (ManejoArchivoGImpl) GeneradorExportacionFactory.getBean("manejoArchivoG");
		jdbc = new JdbcTemplate((DataSource) GeneradorExportacionFactory.getBean("dataSource"));
		conSalto = formato("J8SALTO", false);
		sinSalto = formato("J8SINSALTO", true);
		// The same j8.txt serves as file input and, read by leer, as stream input and as the
		// source of the expected stored lines.
		archivo = new File(RecepcionImportacionTest.class.getResource("/recepcion/j8.txt").toURI());
	}

	/** Formato de ancho fijo: cabecera (contador de detalles), detalle (con contador de línea) y total. */
	private static FormatoID formato(String codigo, boolean ignorarSaltoLinea) throws Exception {
		FormatoDTO f = new FormatoDTO();
		f.getId().setCodigoSistema("J8");
		f.getId().setCodigoCompania(1);
		f.getId().setCodigoFormato(codigo);
		f.setDescripcionFormato(codigo);
		f.setTieneCabecera(Boolean.TRUE);
		f.setTieneTotal(Boolean.TRUE);
		// This is the only setting in which the two formats differ; the sinSalto tests feed their
		// format a stream with no line breaks.
		f.setIgnorarSaltoLinea(ignorarSaltoLinea);
		f.setNombreClaseCabecera(Cab.class.getName());
		f.setNombreClase(Det.class.getName());
		f.setNombreClaseTotal(Tot.class.getName());
		f.setFechaRegistro(new Date());
		f.setUsuarioRegistro("J8");
		List<CampoFormatoDTO> c = new ArrayList<CampoFormatoDTO>();
		// Header layout: 1 + 8 + 4 = 13 characters.
		campo(c, f, TIPO_ESTRUCTURA_CABECERA, "tipo", 1, false);
		campo(c, f, TIPO_ESTRUCTURA_CABECERA, "fecha", 8, false).setPatron("yyyyMMdd");
		campo(c, f, TIPO_ESTRUCTURA_CABECERA, "numero", 4, true).setEsContador(Boolean.TRUE);
		// Detail layout: 2 + 6 + 5 + 7 + 4 = 24 characters; right-aligned numeric fields are
		// padded with "0" by campo.
		campo(c, f, TIPO_ESTRUCTURA_DETALLE, "linea", 2, true).setEsContador(Boolean.TRUE);
		campo(c, f, TIPO_ESTRUCTURA_DETALLE, "codigo", 6, false);
		campo(c, f, TIPO_ESTRUCTURA_DETALLE, "cantidad", 5, true);
		CampoFormatoDTO precio = campo(c, f, TIPO_ESTRUCTURA_DETALLE, "precio", 7, true);
		// With no separator and 2 decimal places, the 7 digits "0001250" stand for 12.50.
		precio.setSeparadorDecimales("");
		precio.setPosicionesDecimales(2);
		// verificarObjetos expects N/A for the first detail's nota.
		campo(c, f, TIPO_ESTRUCTURA_DETALLE, "nota", 4, false).setValorDefecto("N/A");
		// Total layout: 1 + 8 = 9 characters.
		campo(c, f, TIPO_ESTRUCTURA_TOTAL, "marca", 1, false);
		campo(c, f, TIPO_ESTRUCTURA_TOTAL, "total", 8, true);
		InfoFormatoEST info = new InfoFormatoEST();
		info.setFormato(f);
		info.setCampos(c);
		gestor.transCrearActualizarFormato(info);
		return f.getId();
	}

	/**
	 * Package-private so FormatoGestionTest can reuse it. Builds a field keyed by the format's key
	 * plus ubicacion followed by propiedad, numbered by its 1-based position in c. Each field is
	 * text-typed, read and not a counter; right-aligned fields pad with "0" and left-aligned ones
	 * with a space. The field is added to c before it is returned, so setters called on the result
	 * change the field already in the list.
	 */
	static CampoFormatoDTO campo(List<CampoFormatoDTO> c, FormatoDTO f, String ubicacion, String propiedad, int longitud, boolean derecha) {
		CampoFormatoDTO campo = new CampoFormatoDTO();
		campo.getId().setCodigoSistema(f.getId().getCodigoSistema());
		campo.getId().setCodigoCompania(f.getId().getCodigoCompania());
		campo.getId().setCodigoFormato(f.getId().getCodigoFormato());
		campo.getId().setCodigoCampoFormato(ubicacion + propiedad);
		campo.setNombreCampo(propiedad);
		campo.setNombrePropiedad(propiedad);
		campo.setUbicacionCampo(ubicacion);
		// Computed before c.add, so the first field gets 1.
		campo.setOrden(c.size() + 1);
		campo.setLongitud(longitud);
		campo.setLeerCampo(Boolean.TRUE);
		campo.setEsContador(Boolean.FALSE);
		campo.setTipoDato(TIPO_DATO_TEXTO);
		campo.setAlineacion(derecha ? ALINEACION_DERECHA : ALINEACION_IZQUIERDA);
		campo.setCaracterRelleno(derecha ? "0" : " ");
		campo.setSeparadorDecimales(".");
		c.add(campo);
		return campo;
	}

	/**
	 * Opens a reception on formato and imports contenido as an ISO-8859-1 byte stream. The cast
	 * gives null the static type ImportacionListener for overload resolution.
	 */
	private static InfoRecepcionEST importar(FormatoID formato, String contenido) throws Exception {
		RecepcionDTO recepcion = servicio.inicializarRecepcion(formato, "J8USR");
		InputStream in = new ByteArrayInputStream(contenido.getBytes("ISO-8859-1"));
		return servicio.transImportarDatos(recepcion.getId(), (ImportacionListener) null, in, "J8USR");
	}

	/**
	 * Rows are ordered by CODIGODETALLE, so index i is the i-th record stored for the reception.
	 */
	private static List<Map<String, Object>> detalles(RecepcionDTO recepcion) {
		return jdbc.queryForList("SELECT * FROM DETALLERECEPCION WHERE CODIGORECEPCION = ? AND CODIGOFORMATO = ? ORDER BY CODIGODETALLE",
				recepcion.getId().getCodigoRecepcion(), recepcion.getId().getCodigoFormato());
	}

	private static String estadoRecepcion(RecepcionDTO recepcion) {
		return jdbc.queryForObject("SELECT ESTADORECEPCION FROM RECEPCION WHERE CODIGORECEPCION = ? AND CODIGOFORMATO = ?", String.class,
				recepcion.getId().getCodigoRecepcion(), recepcion.getId().getCodigoFormato());
	}

	/**
	 * ISO-8859-1 maps each byte to one char, as in importar, so string lengths match the byte
	 * counts of the fixed widths.
	 */
	private static String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	/** Cabecera, detalles y total leídos del archivo j8.txt. */
	private static void verificarObjetos(InfoRecepcionEST info) throws Exception {
		Cab cab = (Cab) info.getObjetoCabecera();
		assertEquals("H", cab.getTipo());
		assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240131"), cab.getFecha());
		assertEquals(Integer.valueOf(2), cab.getNumero());
		assertEquals(2, info.getObjetosDetalle().size());
		Iterator it = info.getObjetosDetalle().iterator();
		Det d1 = (Det) it.next(), d2 = (Det) it.next();
		assertEquals(Integer.valueOf(1), d1.getLinea());
		assertEquals("ABC", d1.getCodigo());
		assertEquals(Long.valueOf(12), d1.getCantidad());
		assertEquals(Double.valueOf(12.5), d1.getPrecio());
		assertEquals("N/A", d1.getNota());
		assertEquals("XY", d2.getCodigo());
		assertEquals(Double.valueOf(0.99), d2.getPrecio());
		assertEquals("NOTA", d2.getNota());
		Tot tot = (Tot) info.getObjetoTotales();
		assertEquals("T", tot.getMarca());
		assertEquals(new BigDecimal("12.99"), tot.getTotal());
		List<Map<String, Object>> filas = detalles(info.getRecepcion());
		assertEquals(4, filas.size());
		String[] tipos = {TIPO_ESTRUCTURA_CABECERA, TIPO_ESTRUCTURA_DETALLE, TIPO_ESTRUCTURA_DETALLE, TIPO_ESTRUCTURA_TOTAL};
		String[] clases = {Cab.class.getName(), Det.class.getName(), Det.class.getName(), Tot.class.getName()};
		// The stored content must equal each file line without its "\n". In the no-break test the
		// stream is cut at 13, 24, 24 and 9 characters, and these cuts must reproduce the same
		// lines.
		String[] lineas = leer(archivo).split("\n");
		for (int i = 0; i < 4; i++) {
			assertEquals(lineas[i], filas.get(i).get("CONTENIDOREGISTRO"));
			assertEquals(tipos[i], filas.get(i).get("TIPOREGISTRO"));
			assertEquals(clases[i], filas.get(i).get("CLASEREGISTRO"));
			assertEquals(DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE, ((Number) filas.get(i).get("ESTADODETALLE")).intValue());
		}
		assertEquals(RECEPCION_ESTADORECEPCION_TERMINADO_EXITOSAMENTE, estadoRecepcion(info.getRecepcion()));
	}

	@Test
	public void inicializarRecepcion() throws Exception {
		RecepcionDTO recepcion = servicio.inicializarRecepcion(conSalto, "J7USR");
		String codigo = String.valueOf(recepcion.getId().getCodigoRecepcion());
		// The reception code must begin with the string JulianDay gives for the current date and
		// must have more digits after it.
		String juliana = new JulianDay(new Date()).getGregorianToJulian();
		assertTrue(codigo, codigo.startsWith(juliana) && codigo.length() > juliana.length());
		// CODIGOSISTEMA comes from the format (J8), while USUARIOREGISTRO is the user passed here,
		// J7USR.
		Map<String, Object> fila = jdbc.queryForMap("SELECT * FROM RECEPCION WHERE CODIGORECEPCION = ? AND CODIGOFORMATO = 'J8SALTO'", recepcion.getId().getCodigoRecepcion());
		assertEquals(RECEPCION_ESTADORECEPCION_REGISTRADO, fila.get("ESTADORECEPCION"));
		assertEquals("J7USR", fila.get("USUARIOREGISTRO"));
		assertEquals("J8", fila.get("CODIGOSISTEMA"));
	}

	@Test
	public void importarArchivoConSaltosDeLinea() throws Exception {
		RecepcionDTO recepcion = servicio.inicializarRecepcion(conSalto, "J8USR");
		InfoRecepcionEST info = servicio.transImportarDatos(recepcion.getId(), new ImportacionListener[0], archivo, "J8USR");
		verificarObjetos(info);
	}

	@Test
	public void importarFlujoSinSaltosDeLinea() throws Exception {
		// The same file with every "\n" removed is read with the sinSalto format, and
		// verificarObjetos requires the same objects and rows as the line-by-line import.
		verificarObjetos(importar(sinSalto, leer(archivo).replace("\n", "")));
	}

	@Test
	public void importarConFormatoXml() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(RecepcionImportacionTest.class.getResourceAsStream("/recepcion/j9formato.xml"));
		RecepcionDTO recepcion = servicio.inicializarRecepcion(conSalto, "J9USR");
		// Imports the same file through gestor.importarDatos with the parsed j9formato.xml
		// document; the objects and rows must match those of the fixed-width import.
		verificarObjetos(gestor.importarDatos(recepcion.getId(), doc, new ImportacionListener[0], archivo, "J9USR"));
		FormatoDTO f = new FormatoDTO();
		// procesarFormatoXML fills f from the document, and its key must equal the XML wildcard
		// key that FormatoGestionTest checks.
		GeneradorExportacionUtil.procesarFormatoXML(recepcion, doc, f, new ArrayList(), new ArrayList(), new ArrayList());
		assertEquals(servicio.findFormatoIDXml(), f.getId());
	}

	@Test
	public void detallesMigradosSeEliminanAlFinalizar() throws Exception {
		InfoRecepcionEST info = importar(conSalto, leer(archivo));
		// Index 1 is taken as the second record. After finalizar, only CODIGODETALLE 1, 3 and 4
		// must remain, so the migrated row is deleted and the others are kept.
		DetalleRecepcionDTO segundo = (DetalleRecepcionDTO) new ArrayList(info.getDetallesRecepcion()).get(1);
		segundo.setEstadoDetalle(GeneradorExportacionMessages.getInt("constantes.DETALLERECEPCION_ESTADODETALLE_MIGRADO"));
		servicio.transActualizarDetalleRecepcion(segundo);
		servicio.transFinalizarRecepcion(info.getRecepcion());
		List<Map<String, Object>> filas = detalles(info.getRecepcion());
		assertEquals(3, filas.size());
		assertEquals(1, ((Number) filas.get(0).get("CODIGODETALLE")).intValue());
		assertEquals(3, ((Number) filas.get(1).get("CODIGODETALLE")).intValue());
		assertEquals(4, ((Number) filas.get(2).get("CODIGODETALLE")).intValue());
	}

	/** Una línea corta, o un flujo sin saltos que se acaba antes del total: error de longitud y recepción con error. */
	@Test
	public void lineaCortaOTotalFaltanteDanErrorDeLongitud() throws Exception {
		// The header (13 characters) and the total (9) are complete, but the detail "01ZZ    0001"
		// has 12 of its 24 characters. Only that row gets a length error, and the reception ends
		// with an error.
		InfoRecepcionEST info = importar(conSalto, "H202401310001\n01ZZ    0001\nT00000.00\n");
		List<Map<String, Object>> filas = detalles(info.getRecepcion());
		assertEquals(DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE, ((Number) filas.get(0).get("ESTADODETALLE")).intValue());
		assertEquals(DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO, ((Number) filas.get(1).get("ESTADODETALLE")).intValue());
		assertEquals(RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR, estadoRecepcion(info.getRecepcion()));
		// Without breaks, 13 header characters plus 24 detail characters use up all 37, so the
		// total is stored as an empty record with a length error.
		info = importar(sinSalto, "H20240131000101ZZ    000010000100    ");
		filas = detalles(info.getRecepcion());
		assertEquals(3, filas.size());
		assertEquals(DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE, ((Number) filas.get(1).get("ESTADODETALLE")).intValue());
		assertEquals("", filas.get(2).get("CONTENIDOREGISTRO"));
		assertEquals(TIPO_ESTRUCTURA_TOTAL, filas.get(2).get("TIPOREGISTRO"));
		assertEquals(DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO, ((Number) filas.get(2).get("ESTADODETALLE")).intValue());
		assertEquals(RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR, estadoRecepcion(info.getRecepcion()));
	}

	/** Un error al leer el flujo detiene la importación en lugar de darla por terminada con las líneas leídas. */
	@Test
	public void errorDeLecturaDelFlujoDetieneLaImportacion() throws Exception {
		RecepcionDTO recepcion = servicio.inicializarRecepcion(conSalto, "J8USR");
		// The stream yields a full 13-character header and one 24-character detail, then throws on
		// the next read.
		InputStream in = new SequenceInputStream(new ByteArrayInputStream("H202401310002\n01ABC   000120001250    \n".getBytes("ISO-8859-1")),
				new InputStream() {
					public int read() throws IOException {
						throw new IOException("lectura interrumpida");
					}
				});
		try {
			servicio.transImportarDatos(recepcion.getId(), (ImportacionListener) null, in, "J8USR");
			fail();
		} catch (GeneradorExportacionException ex) {
		}
		// No detail rows may remain, so the lines read before the failure are not kept.
		assertEquals(0, detalles(recepcion).size());
	}

	@Test
	public void recepcionNoRegistradaSeRechaza() throws Exception {
		InfoRecepcionEST info = importar(conSalto, leer(archivo));
		try {
			// After the first import the reception is no longer in the registered state, so this
			// second import must fail and must leave the four rows of the first import.
			servicio.transImportarDatos(info.getRecepcion().getId(), (ImportacionListener) null, archivo, "J8USR");
			fail();
		} catch (GeneradorExportacionException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(ERROR_ESTADO_RECEPCION_NO_VALIDO));
		}
		assertEquals(4, detalles(info.getRecepcion()).size());
	}

}
