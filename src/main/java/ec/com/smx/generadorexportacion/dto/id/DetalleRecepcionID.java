/*
 * Composite key of a reception detail: reception number, detail number, system code, company and
 * format code. The two String parts are cut to 32 characters when set. configureColIds hands all
 * five parts to the AbstractaID base, starting with the reception and detail numbers.
 */
package ec.com.smx.generadorexportacion.dto.id;

import ec.com.smx.generadorexportacion.util.AbstractaID;

public class DetalleRecepcionID extends AbstractaID{
	
	private static final long serialVersionUID = -1420589316926110615L;

	private Long					codigoRecepcion;
	private Integer					codigoDetalle;
	private String					codigoSistema;
	private Integer					codigoCompania;
	private String					codigoFormato;
	
	public DetalleRecepcionID(){
		super();
	}

	public Long getCodigoRecepcion() {
		return codigoRecepcion;
	}

	public void setCodigoRecepcion(Long codigoRecepcion) {
		this.codigoRecepcion = codigoRecepcion;
	}

	public Integer getCodigoDetalle() {
		return codigoDetalle;
	}

	public void setCodigoDetalle(Integer codigoDetalle) {
		this.codigoDetalle = codigoDetalle;
	}

	public String getCodigoSistema() {
		return codigoSistema;
	}

	public void setCodigoSistema(String codigoSistema) {
		this.codigoSistema = codigoSistema;
		// A 40-character system code is stored as its first 32 characters; null is kept.
		if (codigoSistema != null && codigoSistema.length() > 32)
			this.codigoSistema = codigoSistema.substring(0,32); 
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
		if (codigoFormato != null && codigoFormato.length() > 32)
			this.codigoFormato = codigoFormato.substring(0,32);
	}

	/**
	 * Resets the base collection, adds the five parts with the two numeric ones first, and calls
	 * collectionToArray only after the last part is added.
	 */
	@Override
	public void configureColIds() {
		super.resetCollection();
		super.addElement(codigoRecepcion);
		super.addElement(codigoDetalle);
		super.addElement(codigoSistema);
		super.addElement(codigoCompania);
		super.addElement(codigoFormato);
		super.collectionToArray();
		
	}
	
}
