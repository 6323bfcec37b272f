/*
 * Base for composite identifiers whose equals and hashCode compare the array of parts that each
 * subclass builds in configureColIds. The parts are rebuilt on every call and held in transient
 * fields.
 */
package ec.com.smx.generadorexportacion.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class AbstractaID implements Serializable {

	private static final long serialVersionUID = 4215784935124157821L;

	private transient Collection<Object> colIds;
	private transient Object[] arrayIds;

	public abstract void configureColIds();

	protected void resetCollection() {
		colIds = new ArrayList<Object>();
		arrayIds = null;
	}

	/**
	 * colIds is null until resetCollection runs, including after deserialization, so adding first
	 * throws NullPointerException.
	 */
	protected void addElement(Object elemento) {
		colIds.add(elemento);
	}

	protected void collectionToArray() {
		arrayIds = colIds.toArray();
	}

	/**
	 * Only collectionToArray sets arrayIds and resetCollection clears it, so this returns whatever
	 * configureColIds left.
	 */
	private Object[] obtenerIds() {
		configureColIds();
		return arrayIds;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return Arrays.equals(obtenerIds(), ((AbstractaID) obj).obtenerIds());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(obtenerIds());
	}
}
