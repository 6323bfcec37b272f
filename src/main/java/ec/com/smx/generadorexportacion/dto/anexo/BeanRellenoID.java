/*
 * Key with a single Long part, idValor: configureColIds resets the base collection, adds that
 * value as its only element, then calls collectionToArray.
 */
package ec.com.smx.generadorexportacion.dto.anexo;

import ec.com.smx.generadorexportacion.util.AbstractaID;

public class BeanRellenoID extends AbstractaID{

	private static final long serialVersionUID = -2350774111417152186L;
	
	private Long idValor;
	
	public BeanRellenoID(){
		super();
	}

	@Override
	public void configureColIds() {
		super.resetCollection();
		super.addElement(idValor);
		super.collectionToArray();
		
	}

	public Long getIdValor() {
		return idValor;
	}

	public void setIdValor(Long idValor) {
		this.idValor = idValor;
	}	

}
