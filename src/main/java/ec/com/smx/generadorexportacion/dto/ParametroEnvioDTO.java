/*
 * Serializable holder pairing an EnvioDTO with a ParametroFormatoDTO and the text value supplied
 * for it; the constructor creates an empty ParametroEnvioID, and only valorParametro is
 * length-checked.
 */
package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.ParametroEnvioID;

import java.io.Serializable;

public class ParametroEnvioDTO implements Serializable {

	private ParametroEnvioID id;
	private String valorParametro;
	private EnvioDTO envio;
	private ParametroFormatoDTO parametroFormato;
	
	public ParametroEnvioDTO() {
		id = new ParametroEnvioID();
	}

	public ParametroEnvioID getId() {
		return id;
	}
	public void setId(ParametroEnvioID parametroEnvioID) {
		this.id = parametroEnvioID;
	}

	public String getValorParametro() {
		return valorParametro;
	}
	/**
	 * Keeps at most 128 characters, e.g. a 130-character value loses its last 2; null is stored as
	 * null.
	 */
	public void setValorParametro(String valorParametro) {
		this.valorParametro = valorParametro;
		if(this.valorParametro!=null && this.valorParametro.length()>128)
		{
			this.valorParametro = this.valorParametro.substring(0,128);
		}
	}
	public EnvioDTO getEnvio() {
		return envio;
	}
	/**
	 * Stores the reference without copying; null is accepted.
	 */
	public void setEnvio(EnvioDTO envio) {
		this.envio = envio;
	}
	public ParametroFormatoDTO getParametroFormato() {
		return parametroFormato;
	}
	public void setParametroFormato(ParametroFormatoDTO parametroFormato) {
		this.parametroFormato = parametroFormato;
	}
	
	
	
	
}
