/*
 * Holds one labelled value, an etiqueta string paired with an Object valor, as used in the
 * CampoDTO collections taken by ManejoArchivoP's row-insertion methods.
 */
package ec.com.smx.generadorexportacion.migracion.dto;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;

public class CampoDTO {

	private String etiqueta;
	private Object valor;
	
	public String getEtiqueta() {
		return etiqueta;
	}
	public void setEtiqueta(String etiqueta) {
		this.etiqueta = etiqueta;
	}
	public Object getValor() {
		return valor;
	}
	public void setValor(Object valor) {
	    // A value whose text starts with the 'MIGIDENTIFICADOR =' prefix is only logged with a
	    // stack trace, because the exception is caught at once, so the value is still stored
	    // below.
	    try{
		if(valor!=null && valor.toString().startsWith("'MIGIDENTIFICADOR =")){
		    	throw new GeneradorExportacionException("intenta asignar valor: "+valor);
		    }
	    }catch(Exception ex){
		LogFramework.getLogger().error("Error",ex);
	    }
		this.valor = valor;
	}

}
