/*
 * Drives the export service end to end. A one-time setup saves a field domain and two formats: a
 * fixed-width one with header, detail and total records, and a pipe-separated one with details
 * only. Most tests then feed rows to the service and compare the written lines and the listener
 * notifications with expected values. The helpers formato, campo and guardar share the static
 * campos list, so a format is built by calling formato first, then campo once per field, then
 * guardar. Output goes either to an in-memory stream split with lineas or to a temporary file, and
 * Registro records every notification for comparison.
 */
package ec.com.smx.generadorexportacion.envio;

import static ec.com.smx.generadorexportacion.util.GeneradorExportacionConstantes.*;
import static org.junit.Assert.*;

import EncriptaSMX.EncriptaLineaSMX;
import ec.com.smx.framework.common.util.JulianDay;
import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.DominioCampoDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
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

/** Trabajos de envío a través de generadorExportacionServicioTrans y de la fachada. */
public class EnvioExportacionTest {

	/**
	 * getSinValor always returns null, so the J2FIJO field bound to it shows its domain default;
	 * hijo supplies the nested path hijo.nombre.
	 */
	public static class Fila {
		private String nombre;
		private Double valor;
		private Date fecha;
		private Fila hijo;
		public Fila(String nombre, Double valor, Date fecha, Fila hijo) {
			this.nombre = nombre; this.valor = valor; this.fecha = fecha; this.hijo = hijo;
		}
		public String getNombre() { return nombre; }
		public Double getValor() { return valor; }
		public Date getFecha() { return fecha; }
		public Fila getHijo() { return hijo; }
		public String getSinValor() { return null; }
	}

	/** Anota cada aviso: "incl:NOMBRE", "fin:N" o "error:N" (N = objetos procesados). */
	static class Registro implements GeneracionExportacionListener {
		/**
		 * Both lists grow together, so envios.get(i) is the envio passed with event i; it is null
		 * when the run has no registered envio.
		 */
		final List<String> eventos = new ArrayList<String>();
		final List<EnvioDTO> envios = new ArrayList<EnvioDTO>();
		public void recibirNotificacionInclusionObjeto(EnvioDTO envio, Object objeto, Date fecha) {
			// Casts to Fila, so notifying any other object type throws ClassCastException; the
			// expected events show that header and total rows are not notified.
			eventos.add("incl:" + ((Fila) objeto).getNombre()); envios.add(envio);
		}
		public void recibirNotificacionFinalizacionExitosaEnvio(EnvioDTO envio, Collection objetos, Date fecha) {
			eventos.add("fin:" + objetos.size()); envios.add(envio);
		}
		public void recibirNotificacionErrorEnvio(EnvioDTO envio, Collection objetos, Object conError, Throwable error, Date fecha) {
			eventos.add("error:" + objetos.size()); envios.add(envio);
		}
	}

	static final List<String> LINEAS_J2 = Arrays.asList("CAB*00205032024", "01ANA  0012,50__X--ZZ",
			"02BETO 0003,00__Y--ZZ", "00020015.5");
	/**
	 * Expected J4SEP output: ANA padded with dots to ANA., then the pipe, then 12.5 right-aligned
	 * to 5 with one decimal as 012.5.
	 */
	static final List<String> LINEAS_J4 = Arrays.asList("ANA.|012.5", "BETO|003.0");

	/**
	 * Set once in crearFormatos and shared by all tests; ht wraps the sessionFactory bean for
	 * direct saves and reads.
	 */
	static GeneradorExportacionS servicio;
	static HibernateTemplate ht;
	static FormatoID fijo, separado;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * The domain is saved first because the sinValor field of J2FIJO refers to it by the code
	 * J2DOM.
	 */
	@BeforeClass
	public static void crearFormatos() throws Exception {
		servicio = (GeneradorExportacionS) GeneradorExportacionFactory.getBean("generadorExportacionServicioTrans");
		ht = new HibernateTemplate((SessionFactory) GeneradorExportacionFactory.getBean("sessionFactory"));
		DominioCampoDTO dominio = new DominioCampoDTO();
		dominio.getId().setCodigoDominio("J2DOM");
		dominio.setNombreDominio("J2DOM");
		dominio.setTipoDato(TIPO_DATO_TEXTO);
		dominio.setLongitud(4);
		dominio.setValorDefecto("ZZ");
		dominio.setCaracterRelleno("-");
		ht.save(dominio);

		FormatoDTO f = formato("J2", "J2FIJO", null, true);
		// This field has no property, so the header text is always the default CAB, filled with *
		// to CAB*.
		CampoFormatoDTO c = campo(f, TIPO_ESTRUCTURA_CABECERA, 1, null, TIPO_DATO_TEXTO, 4, ALINEACION_IZQUIERDA, "*");
		c.setValorDefecto("CAB");
		// Header counter, expected as 002 for the two detail rows.
		campo(f, TIPO_ESTRUCTURA_CABECERA, 2, null, TIPO_DATO_ENTERO, 3, ALINEACION_DERECHA, null).setEsContador(true);
		campo(f, TIPO_ESTRUCTURA_CABECERA, 3, "fecha", TIPO_DATO_FECHA, 8, ALINEACION_IZQUIERDA, null).setPatron("ddMMyyyy");
		campo(f, TIPO_ESTRUCTURA_DETALLE, 1, null, TIPO_DATO_ENTERO, 2, ALINEACION_DERECHA, null).setEsContador(true);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 2, "nombre", TIPO_DATO_TEXTO, 5, ALINEACION_IZQUIERDA, null);
		c = campo(f, TIPO_ESTRUCTURA_DETALLE, 3, "valor", TIPO_DATO_MONEDA, 7, ALINEACION_DERECHA, "0");
		c.setPosicionesDecimales(2);
		c.setSeparadorDecimales(",");
		campo(f, TIPO_ESTRUCTURA_DETALLE, 4, "hijo.nombre", TIPO_DATO_TEXTO, 3, ALINEACION_DERECHA, "_");
		campo(f, TIPO_ESTRUCTURA_DETALLE, 5, "sinValor", TIPO_DATO_TEXTO, 4, ALINEACION_DERECHA, null).setCodigoDominio("J2DOM");
		// Total counter, expected as 0002; the next field reads valor from the last row, 15.5.
		campo(f, TIPO_ESTRUCTURA_TOTAL, 1, null, TIPO_DATO_ENTERO, 4, ALINEACION_DERECHA, null).setEsContador(true);
		campo(f, TIPO_ESTRUCTURA_TOTAL, 2, "valor", TIPO_DATO_MONEDA, 6, ALINEACION_DERECHA, null).setPosicionesDecimales(1);
		fijo = guardar(f);

		f = formato("J4", "J4SEP", "|", false);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 1, "nombre", TIPO_DATO_TEXTO, 4, ALINEACION_IZQUIERDA, ".");
		campo(f, TIPO_ESTRUCTURA_DETALLE, 2, "valor", TIPO_DATO_MONEDA, 5, ALINEACION_DERECHA, null).setPosicionesDecimales(1);
		separado = guardar(f);
	}

	/**
	 * Holds the fields of the format being built. formato clears it and guardar saves whatever it
	 * holds, so formats must be built one at a time.
	 */
	static List<CampoFormatoDTO> campos = new ArrayList<CampoFormatoDTO>();

	/**
	 * Builds an unsaved format for company 1. A null separator means fixed width, and
	 * cabeceraYTotal sets the header and total flags together.
	 */
	static FormatoDTO formato(String sistema, String codigo, String separador, boolean cabeceraYTotal) {
		FormatoDTO f = new FormatoDTO();
		f.setId(new FormatoID());
		f.getId().setCodigoSistema(sistema);
		f.getId().setCodigoCompania(1);
		f.getId().setCodigoFormato(codigo);
		f.setDescripcionFormato(codigo);
		f.setSeparadorCampos(separador);
		f.setTieneCabecera(cabeceraYTotal);
		f.setTieneTotal(cabeceraYTotal);
		f.setFechaRegistro(new Date());
		f.setUsuarioRegistro("J2");
		campos.clear();
		return f;
	}

	/**
	 * Returns the field so callers can set a counter, decimals, a pattern or a domain before
	 * guardar saves it. The field code is ubicacion followed by orden, so each pair must be unique
	 * within a format.
	 */
	static CampoFormatoDTO campo(FormatoDTO f, String ubicacion, int orden, String propiedad, String tipo, int longitud,
			String alineacion, String relleno) {
		CampoFormatoDTO c = new CampoFormatoDTO();
		c.getId().setCodigoSistema(f.getId().getCodigoSistema());
		c.getId().setCodigoCompania(1);
		c.getId().setCodigoFormato(f.getId().getCodigoFormato());
		c.getId().setCodigoCampoFormato(ubicacion + orden);
		c.setNombrePropiedad(propiedad);
		c.setNombreCampo(propiedad == null ? null : propiedad.toUpperCase());
		c.setUbicacionCampo(ubicacion);
		c.setOrden(orden);
		c.setTipoDato(tipo);
		c.setLongitud(longitud);
		c.setAlineacion(alineacion);
		c.setCaracterRelleno(relleno);
		c.setLeerCampo(Boolean.TRUE);
		c.setEsContador(Boolean.FALSE);
		campos.add(c);
		return c;
	}

	/**
	 * Saves the format before its fields, which carry the same sistema, compania and formato
	 * codes.
	 */
	static FormatoID guardar(FormatoDTO f) {
		ht.save(f);
		for (CampoFormatoDTO c : campos) {
			ht.save(c);
		}
		return f.getId();
	}

	/**
	 * With cabeceraYTotal, the first row supplies the header date and the last row the total 15.5;
	 * the two middle rows are the details either way.
	 */
	static List<Fila> datos(boolean cabeceraYTotal) {
		List<Fila> datos = new ArrayList<Fila>();
		if (cabeceraYTotal) {
			datos.add(new Fila("CAB", null, new GregorianCalendar(2024, Calendar.MARCH, 5).getTime(), null));
		}
		datos.add(new Fila("ANA", 12.5, null, new Fila("X", null, null, null)));
		datos.add(new Fila("BETO", 3.0, null, new Fila("Y", null, null, null)));
		if (cabeceraYTotal) {
			datos.add(new Fila("TOT", 15.5, null, null));
		}
		return datos;
	}

	/**
	 * Accepts both \n and \r\n endings; split drops the empty string after the final newline.
	 */
	static List<String> lineas(ByteArrayOutputStream salida) {
		return Arrays.asList(salida.toString().split("\r?\n"));
	}

	/**
	 * Creates two envios in a row for the same format. Both codes start with the JulianDay string
	 * for the current date, and the rest of the second code is one more than the rest of the
	 * first, e.g. 7 then 8. The test assumes both calls happen on the same day.
	 */
	@Test
	public void inicializarEnvio() throws Exception {
		EnvioDTO primero = servicio.inicializarEnvio(fijo, "usr1");
		EnvioDTO envio = servicio.inicializarEnvio(fijo, "usr1");
		String julian = new JulianDay(new Date()).getGregorianToJulian();
		String codigo = String.valueOf(envio.getId().getCodigoEnvio());
		assertTrue(codigo.startsWith(julian));
		assertEquals(Long.parseLong(String.valueOf(primero.getId().getCodigoEnvio()).substring(julian.length())) + 1,
				Long.parseLong(codigo.substring(julian.length())));

		EnvioDTO guardado = (EnvioDTO) ht.get(EnvioDTO.class, envio.getId());
		assertEquals("usr1", guardado.getUsuarioRegistro());
		assertEquals(ENVIO_ESTADO_REGISTRADO, guardado.getEstadoEnvio());
		assertEquals(fijo, guardado.getFormato().getId());
		assertNotNull(guardado.getFechaRegistro());
	}

	/**
	 * The four rows of datos(true) give four lines, yet the listener hears only the two details
	 * and then fin:2, whose envio has the initialized id.
	 */
	@Test
	public void envioColeccionCabeceraDetalleTotal() throws Exception {
		EnvioDTO envio = servicio.inicializarEnvio(fijo, "usr2");
		Registro registro = new Registro();
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		servicio.transRealizarEnvioDatos(datos(true), registro, envio.getId(), new PrintStream(salida), false, "usr2");
		assertEquals(LINEAS_J2, lineas(salida));
		assertEquals(Arrays.asList("incl:ANA", "incl:BETO", "fin:2"), registro.eventos);
		assertEquals(envio.getId(), registro.envios.get(2).getId());
	}

	@Test
	public void envioPorMapaDesdeVista() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) GeneradorExportacionFactory.getBean("dataSource"));
		jdbc.execute("CREATE TABLE IF NOT EXISTS J3ARTICULO (CODIGO INT PRIMARY KEY, NOMBRE VARCHAR(10), "
				+ "PRECIO DECIMAL(8,2), GRUPO VARCHAR(2))");
		// Only codes 9 and 7 belong to group A, so TE is left out.
		jdbc.execute("INSERT INTO J3ARTICULO VALUES (9, 'SAL', 0.25, 'A'), (8, 'TE', 2, 'B'), (7, 'PAN', 1.5, 'A')");
		FormatoDTO f = formato("J3", "J3ART", ";", false);
		f.setNombreVista("J3ARTICULO");
		// :grupo is bound from the map passed to the service, and ORDER BY CODIGO puts 7 before 9;
		// precio 1.5 then prints as 01.50.
		f.setCondicionConsulta("GRUPO = :grupo ORDER BY CODIGO");
		f.setNombreClase(ArticuloVista.class.getName());
		campo(f, TIPO_ESTRUCTURA_DETALLE, 1, null, TIPO_DATO_ENTERO, 2, ALINEACION_DERECHA, null).setEsContador(true);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 2, "codigo", TIPO_DATO_ENTERO, 4, ALINEACION_DERECHA, null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 3, "nombre", TIPO_DATO_TEXTO, 3, ALINEACION_IZQUIERDA, null);
		campo(f, TIPO_ESTRUCTURA_DETALLE, 4, "precio", TIPO_DATO_MONEDA, 5, ALINEACION_DERECHA, null).setPosicionesDecimales(2);
		EnvioDTO envio = servicio.inicializarEnvio(guardar(f), "usr3");

		File archivo = carpeta.newFile();
		String sesiones = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
		int abiertas = jdbc.queryForInt(sesiones);
		servicio.transRealizarEnvioDatos(Collections.singletonMap("grupo", "A"), new GeneracionExportacionListener[0],
				envio.getId(), archivo, "usr3");
		assertEquals(Arrays.asList("01;0007;PAN;01.50", "02;0009;SAL;00.25"), Files.readAllLines(archivo.toPath()));
		// la consulta no deja conexiones abiertas
		assertEquals(abiertas, jdbc.queryForInt(sesiones));
	}

	/**
	 * Passes the format id where the other calls pass an envio id, so no envio exists; the
	 * listener still gets every event, but with a null envio.
	 */
	@Test
	public void envioSinEnvioConSeparador() throws Exception {
		Registro registro = new Registro();
		File archivo = carpeta.newFile();
		servicio.transRealizarEnvioDatos(datos(false), new GeneracionExportacionListener[] { registro }, separado, archivo, "usr4");
		assertEquals(LINEAS_J4, Files.readAllLines(archivo.toPath()));
		assertEquals(Arrays.asList("incl:ANA", "incl:BETO", "fin:2"), registro.eventos);
		assertNull(registro.envios.get(2));
	}

	/**
	 * No written line equals its plain form, yet decrypting each one with EncriptaLineaSMX gives
	 * back LINEAS_J2 in order, so each line is encrypted on its own.
	 */
	@Test
	public void envioEncriptadoJDE() throws Exception {
		EnvioDTO envio = servicio.inicializarEnvio(fijo, "usr5");
		Registro registro = new Registro();
		File archivo = carpeta.newFile();
		servicio.transRealizarEnvioEncriptacionJDE(datos(true), new GeneracionExportacionListener[] { registro },
				envio.getId(), archivo, "usr5");
		List<String> descifradas = new ArrayList<String>();
		for (String linea : Files.readAllLines(archivo.toPath())) {
			assertFalse(LINEAS_J2.contains(linea));
			descifradas.add(new EncriptaLineaSMX(linea, false).retorno);
		}
		assertEquals(LINEAS_J2, descifradas);
		assertEquals(Arrays.asList("incl:ANA", "incl:BETO", "fin:2"), registro.eventos);
	}

	@Test
	public void fachadaConListenersRegistrados() throws Exception {
		GeneradorExportacionService fachada = new GeneradorExportacionService();
		EnvioID envioId = fachada.inicializarEnvio(separado, "usr6").getId();
		Registro registro = new Registro();
		// The listener is registered twice, yet each expected event appears once.
		fachada.addListener(registro);
		fachada.addListener(registro);
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		fachada.transRealizarEnvioDatos(datos(false), envioId, new PrintStream(salida), false, "usr6");
		assertEquals(LINEAS_J4, lineas(salida));
		assertEquals(Arrays.asList("incl:ANA", "incl:BETO", "fin:2"), registro.eventos);

		// With no listeners left, a second run with the same envio id adds nothing, so the count
		// stays at the three from the first run.
		fachada.clearListeners();
		fachada.transRealizarEnvioDatos(datos(false), envioId, new PrintStream(new ByteArrayOutputStream()), true, "usr6");
		assertEquals(3, registro.eventos.size());
	}

	@Test
	public void erroresLleganAlListenerYAlLlamador() throws Exception {
		// Envío desconocido
		EnvioID desconocido = new EnvioID();
		// Code 1 is assumed not to exist. The listener gets error:0 with a null envio, and the
		// caller still gets the exception.
		desconocido.setCodigoEnvio(1L);
		desconocido.setCodigoSistema("J2");
		desconocido.setCodigoCompania(1);
		desconocido.setCodigoFormato("J2FIJO");
		Registro registro = new Registro();
		try {
			servicio.transRealizarEnvioDatos(datos(true), registro, desconocido, new PrintStream(new ByteArrayOutputStream()), true, "usr7");
			fail();
		} catch (GeneradorExportacionException e) {
			assertEquals(Arrays.asList("error:0"), registro.eventos);
			assertNull(registro.envios.get(0));
		}

		// Formato con cabecera y colección vacía: falta el encabezado
		EnvioDTO envio = servicio.inicializarEnvio(fijo, "usr7");
		// An empty collection leaves no row for the header, so both the plain and the encrypting
		// paths fail with ERROR_FALTA_ENCABEZADO after notifying error:0.
		registro = new Registro();
		try {
			servicio.transRealizarEnvioDatos(new ArrayList<Fila>(), registro, envio.getId(), new PrintStream(new ByteArrayOutputStream()), true, "usr7");
			fail();
		} catch (GeneradorExportacionException e) {
			assertEquals(ERROR_FALTA_ENCABEZADO, e.getMessage());
			assertEquals(Arrays.asList("error:0"), registro.eventos);
		}
		registro = new Registro();
		try {
			servicio.transRealizarEnvioEncriptacionJDE(new ArrayList<Fila>(), new GeneracionExportacionListener[] { registro },
					envio.getId(), carpeta.newFile(), "usr7");
			fail();
		} catch (GeneradorExportacionException e) {
			assertEquals(ERROR_FALTA_ENCABEZADO, e.getMessage());
			assertEquals(Arrays.asList("error:0"), registro.eventos);
		}
	}
}
