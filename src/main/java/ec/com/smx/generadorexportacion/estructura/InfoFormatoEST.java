/*
 * Mutable holder that pairs one format with its field definitions; the setters store the given
 * references and the getters return them, so both stay null until set.
 */
package ec.com.smx.generadorexportacion.estructura;

import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;

import java.util.Collection;

public class InfoFormatoEST {

	private FormatoDTO formato;
	private Collection<CampoFormatoDTO> campos;
	public Collection<CampoFormatoDTO> getCampos() {
		return campos;
	}
	public void setCampos(Collection<CampoFormatoDTO> campos) {
		this.campos = campos;
	}
	public FormatoDTO getFormato() {
		return formato;
	}
	public void setFormato(FormatoDTO formato) {
		this.formato = formato;
	}
}
