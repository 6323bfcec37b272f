/*
 * Composite key of a format field, made of system code, company, format code and field code.
 * Setters cut the system and format codes to 32 characters and the field code to 64.
 * configureColIds feeds the four parts to the AbstractaID base in a set order.
 */
package ec.com.smx.generadorexportacion.dto.id;

import ec.com.smx.generadorexportacion.util.AbstractaID;

public class CampoFormatoID extends AbstractaID {
	
	private static final long serialVersionUID = 3261393409079686438L;
	
	private String		codigoSistema;
	private String		codigoFormato;
	private Integer		codigoCompania;
	private String		codigoCampoFormato;
	
	public String getCodigoSistema() {
		return codigoSistema;
	}
	public void setCodigoSistema(String codigoSistema) {
		this.codigoSistema = codigoSistema;
		if ( codigoSistema != null && codigoSistema.length() > 32 )
			this.codigoSistema = codigoSistema.substring( 0, 32 );
	}
	
	public String getCodigoFormato() {
		return codigoFormato;
	}
	public void setCodigoFormato(String codigoFormato) {
		this.codigoFormato = codigoFormato;
		if ( codigoFormato != null && codigoFormato.length() > 32 )
			this.codigoFormato = codigoFormato.substring( 0, 32 );
	}
	
	public Integer getCodigoCompania() {
		return codigoCompania;
	}
	public void setCodigoCompania(Integer codigoCompania) {
		this.codigoCompania = codigoCompania;
	}
	
	public String getCodigoCampoFormato() {
		return codigoCampoFormato;
	}
	public void setCodigoCampoFormato(String codigoCampoFormato) {
		this.codigoCampoFormato = codigoCampoFormato;
		// The field code allows twice the length of the other codes, so a 70-character value keeps
		// its first 64.
		if ( codigoCampoFormato != null && codigoCampoFormato.length() > 64 )
			this.codigoCampoFormato = codigoCampoFormato.substring( 0, 64 );
	}
	/**
	 * The addElement calls put company before format code, unlike the field declarations; changing
	 * this order changes the position of each part in what the base class collects.
	 */
	@Override
    public void configureColIds() {
		super.resetCollection();
		super.addElement(codigoSistema); 
		super.addElement(codigoCompania);
		super.addElement(codigoFormato);		
		super.addElement(codigoCampoFormato);
		super.collectionToArray();
    }
	
}
