/*
 * Composite key of a format parameter: system code, company, format code and parameter code. Each
 * String part is cut to 32 characters when set. configureColIds passes the four parts to the
 * AbstractaID base in declaration order.
 */
package ec.com.smx.generadorexportacion.dto.id;

import ec.com.smx.generadorexportacion.util.AbstractaID;

public class ParametroFormatoID extends AbstractaID {
	
	private static final long serialVersionUID = 8512831511124686344L;
	
	private String		codigoSistema;
	private Integer		codigoCompania;
	private String		codigoFormato;
	private String		codigoParametro;
	
	public String getCodigoSistema() {
		return codigoSistema;
	}
	public void setCodigoSistema(String codigoSistema) {
		this.codigoSistema = codigoSistema;
		if ( codigoSistema != null && codigoSistema.length() > 32 )
			this.codigoSistema = codigoSistema.substring( 0, 32 );
	}
	
	public Integer getCodigoCompania() {
		return codigoCompania;
	}
	public void setCodigoCompania(Integer codigoCompania) {
		this.codigoCompania = codigoCompania;
	}
	
	public String getCodigoFormato() {
		return codigoFormato;
	}
	public void setCodigoFormato(String codigoFormato) {
		this.codigoFormato = codigoFormato;
		if ( codigoFormato != null && codigoFormato.length() > 32 )
			this.codigoFormato = codigoFormato.substring( 0, 32 );
	}
	
	public String getCodigoParametro() {
		return codigoParametro;
	}
	public void setCodigoParametro(String codigoParametro) {
		this.codigoParametro = codigoParametro;
		// A parameter code longer than 32 characters keeps its first 32, the same limit as the
		// other codes here.
		if ( codigoParametro != null && codigoParametro.length() > 32 )
			this.codigoParametro = codigoParametro.substring( 0, 32 );
	}
	/**
	 * The parameter code is added last, after the three parts that also make up a FormatoID, in
	 * the same order FormatoID adds them.
	 */
	@Override
    public void configureColIds() {
		super.resetCollection();
		super.addElement(codigoSistema); 
		super.addElement(codigoCompania);
		super.addElement(codigoFormato);		
		super.addElement(codigoParametro);
		super.collectionToArray();
    }
	
	
}
