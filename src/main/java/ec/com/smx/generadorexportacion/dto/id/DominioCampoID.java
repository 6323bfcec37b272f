/*
 * Key for a field domain with a single part, the domain code, cut to its first 32 characters on
 * set; configureColIds resets the base collection, adds that code and calls collectionToArray.
 */
package ec.com.smx.generadorexportacion.dto.id;

import ec.com.smx.generadorexportacion.util.AbstractaID;

public class DominioCampoID extends AbstractaID{

	private static final long serialVersionUID = -1376391217895204640L;
	
	private String codigoDominio;

	public DominioCampoID(){
		super();
	}

	public String getCodigoDominio() {
		return codigoDominio;
	}

	public void setCodigoDominio(String codigoDominio) {
		this.codigoDominio = codigoDominio;
		if (codigoDominio != null && codigoDominio.length() > 32)
			this.codigoDominio = codigoDominio.substring(0,32);
	}

	@Override
	public void configureColIds() {
		super.resetCollection();
		super.addElement(codigoDominio);
		super.collectionToArray();
		
	}
	
	
}
