/*
 * Checks the round trip of format maintenance. A format keyed J11/1/J11FMT is saved with three
 * fields through transCrearActualizarFormato and read back with findFormatoEstado. It is then
 * saved again under the same key with a new description and a changed field set, and both the
 * returned value and a fresh read must show exactly the new fields. Fields are built with
 * RecepcionImportacionTest.campo, and campos() reduces a field list to one comparable string. The
 * test ends by checking the key that findFormatoIDXml gives for the XML wildcard format.
 */
package ec.com.smx.generadorexportacion.recepcion;

import static ec.com.smx.generadorexportacion.util.GeneradorExportacionConstantes.*;
import static org.junit.Assert.assertEquals;

import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.estructura.InfoFormatoEST;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.gestor.ManejoArchivoG;
import ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Crear y actualizar un formato con sus campos, leerlo con findFormatoEstado; formato comodín XML. */
public class FormatoGestionTest {

	/**
	 * Every call builds a new FormatoDTO with the same key, so the second save replaces the first
	 * format instead of adding one. getId() must already return an object, because its setters are
	 * called on it directly.
	 */
	private static InfoFormatoEST info(String descripcion, List<CampoFormatoDTO> campos) {
		FormatoDTO f = new FormatoDTO();
		f.getId().setCodigoSistema("J11");
		f.getId().setCodigoCompania(1);
		f.getId().setCodigoFormato("J11FMT");
		f.setDescripcionFormato(descripcion);
		f.setTieneCabecera(Boolean.TRUE);
		f.setFechaRegistro(new Date());
		InfoFormatoEST info = new InfoFormatoEST();
		info.setFormato(f);
		info.setCampos(campos);
		return info;
	}

	/**
	 * Writes each field as code:length, separated by spaces, in the order getCampos iterates, then
	 * trims the trailing space. The assertions below show that field a in the header with length 1
	 * and field b in the detail with length 2 give "CABa:1 DETb:2".
	 */
	private static String campos(InfoFormatoEST info) {
		StringBuilder sb = new StringBuilder();
		for (CampoFormatoDTO c : info.getCampos()) {
			sb.append(c.getId().getCodigoCampoFormato()).append(':').append(c.getLongitud()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void crearActualizarYLeerFormatos() throws Exception {
		ManejoArchivoG gestor = (ManejoArchivoG) GeneradorExportacionFactory.getBean("manejoArchivoG");
		List<CampoFormatoDTO> c = new ArrayList<CampoFormatoDTO>();
		InfoFormatoEST nuevo = info("Primero", c);
		RecepcionImportacionTest.campo(c, nuevo.getFormato(), TIPO_ESTRUCTURA_CABECERA, "a", 1, false);
		RecepcionImportacionTest.campo(c, nuevo.getFormato(), TIPO_ESTRUCTURA_DETALLE, "b", 2, false);
		RecepcionImportacionTest.campo(c, nuevo.getFormato(), TIPO_ESTRUCTURA_DETALLE, "c", 3, true);
		gestor.transCrearActualizarFormato(nuevo);
		FormatoID id = nuevo.getFormato().getId();
		InfoFormatoEST leido = gestor.findFormatoEstado(id);
		assertEquals("Primero", leido.getFormato().getDescripcionFormato());
		assertEquals("CABa:1 DETb:2 DETc:3", campos(leido));

		// Cambiar b, quitar c y agregar d
		c = new ArrayList<CampoFormatoDTO>();
		InfoFormatoEST cambio = info("Segundo", c);
		RecepcionImportacionTest.campo(c, cambio.getFormato(), TIPO_ESTRUCTURA_CABECERA, "a", 1, false);
		RecepcionImportacionTest.campo(c, cambio.getFormato(), TIPO_ESTRUCTURA_DETALLE, "b", 9, false);
		// d gets the default value X so that the check further down can show the update also
		// stores field attributes other than the length.
		RecepcionImportacionTest.campo(c, cambio.getFormato(), TIPO_ESTRUCTURA_DETALLE, "d", 4, true).setValorDefecto("X");
		InfoFormatoEST resultado = gestor.transCrearActualizarFormato(cambio);
		assertEquals("CABa:1 DETb:9 DETd:4", campos(resultado));
		leido = gestor.findFormatoEstado(id);
		assertEquals("Segundo", leido.getFormato().getDescripcionFormato());
		assertEquals("CABa:1 DETb:9 DETd:4", campos(leido));
		// Index 2 is d, because the assertion on the re-read fields already fixed the order a, b,
		// d.
		assertEquals("X", new ArrayList<CampoFormatoDTO>(leido.getCampos()).get(2).getValorDefecto());

		// El formato comodín de las recepciones con formato XML
		id = ((GeneradorExportacionS) GeneradorExportacionFactory.getBean("generadorExportacionServicioTrans")).findFormatoIDXml();
		// Each part of the key is compared on its own; RecepcionImportacionTest also compares a
		// key built by procesarFormatoXML with this one.
		assertEquals("XML", id.getCodigoSistema());
		assertEquals(Integer.valueOf(1), id.getCodigoCompania());
		assertEquals("FORMATOXML", id.getCodigoFormato());
	}
}
