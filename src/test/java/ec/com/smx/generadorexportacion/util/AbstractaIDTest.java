/*
 * Checks value equality of the ID classes. Two FormatoID objects with the same system, company and
 * format code are equal and hash alike, and a different or null format code breaks equality. An
 * EnvioID and a RecepcionID with the same system code are unequal in both directions.
 */
package ec.com.smx.generadorexportacion.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.dto.id.RecepcionID;

import org.junit.Test;

public class AbstractaIDTest {

	private static FormatoID formatoID(String codigoFormato) {
		FormatoID formatoID = new FormatoID();
		formatoID.setCodigoSistema("B2B");
		formatoID.setCodigoCompania(1);
		formatoID.setCodigoFormato(codigoFormato);
		return formatoID;
	}

	@Test
	public void igualdadPorValor() {
		assertEquals(formatoID("CREPEDORCOM"), formatoID("CREPEDORCOM"));
		assertEquals(formatoID("CREPEDORCOM").hashCode(), formatoID("CREPEDORCOM").hashCode());
		assertFalse(formatoID("CREPEDORCOM").equals(formatoID("OTRO")));
		// A null field on the receiving side must not throw and must compare unequal.
		assertFalse(formatoID(null).equals(formatoID("CREPEDORCOM")));
	}

	@Test
	public void otraClaseConLosMismosValoresNoEsIgual() {
		EnvioID envioID = new EnvioID();
		RecepcionID recepcionID = new RecepcionID();
		envioID.setCodigoSistema("B2B");
		recepcionID.setCodigoSistema("B2B");
		assertFalse(envioID.equals(recepcionID));
		assertFalse(recepcionID.equals(envioID));
	}
}
