/*
 * Serializable bean for one parameter tied to a FormatoDTO, holding a name, a type code, an order
 * value, a required flag and a default value. String setters cut their input to fixed lengths, the
 * other setters store values as given, and the constructor starts with an empty
 * ParametroFormatoID.
 */
package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.ParametroFormatoID;

import java.io.Serializable;

public class ParametroFormatoDTO implements Serializable {
	
	private static final long serialVersionUID = -4459173401683505086L;

	private ParametroFormatoID id;
	private String nombreParametro;
	private String tipoParametro;
	private Integer orden;
	private Boolean obligatorio;
	private String valorDefecto;
	private FormatoDTO formato;
	
	public ParametroFormatoDTO() {
		id = new ParametroFormatoID();
	}

	public ParametroFormatoID getId() {
		return id;
	}
	public void setId(ParametroFormatoID formatoID) {
		this.id = formatoID;
	}

	public String getNombreParametro() {
		return nombreParametro;
	}
	/**
	 * Cut at 32 characters; a 40-character name keeps its first 32.
	 */
	public void setNombreParametro(String nombreParametro) {
		this.nombreParametro = nombreParametro;
		if(this.nombreParametro!=null && this.nombreParametro.length()>32)
		{
			this.nombreParametro = this.nombreParametro.substring(0,32);
		}
	}
	public String getTipoParametro() {
		return tipoParametro;
	}
	/**
	 * Cut at 10 characters, the tightest limit in this class.
	 */
	public void setTipoParametro(String tipoParametro) {
		this.tipoParametro = tipoParametro;
		if(this.tipoParametro!=null && this.tipoParametro.length()>10)
		{
			this.tipoParametro = this.tipoParametro.substring(0,10);
		}
	}
	public Integer getOrden() {
		return orden;
	}
	/**
	 * No range or uniqueness check is made, so any Integer, including null, is accepted.
	 */
	public void setOrden(Integer orden) {
		this.orden = orden;
	}
	public Boolean getObligatorio() {
		return obligatorio;
	}
	public void setObligatorio(Boolean obligatorio) {
		this.obligatorio = obligatorio;
	}
	public String getValorDefecto() {
		return valorDefecto;
	}
	/**
	 * Cut at 128 characters, the same limit as ParametroEnvioDTO.setValorParametro.
	 */
	public void setValorDefecto(String valorDefecto) {
		this.valorDefecto = valorDefecto;
		if(this.valorDefecto!=null && this.valorDefecto.length()>128)
		{
			this.valorDefecto = this.valorDefecto.substring(0,128);
		}
	}
	public FormatoDTO getFormato() {
		return formato;
	}
	public void setFormato(FormatoDTO formato) {
		this.formato = formato;
	}
	
	
}
