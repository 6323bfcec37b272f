/*
 * Serializable carrier for one reception's outcome: the reception record, its detail records,
 * untyped header, detail and totals objects, and an operation log text. Each value is set and read
 * on its own with no checks, so any of them stays null until its setter runs.
 */
package ec.com.smx.generadorexportacion.estructura;

import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;

import java.io.Serializable;
import java.util.Collection;

public class InfoRecepcionEST implements Serializable{

	/**
	 * Fixed serial id; changing it breaks deserializing instances written earlier.
	 */
	private static final long serialVersionUID = 3980372360593290285L;

	private RecepcionDTO recepcion;
	private Collection<DetalleRecepcionDTO> detallesRecepcion;
	/**
	 * Typed as Object, so serializing the holder succeeds only if this value, and those in the
	 * next two fields, are serializable.
	 */
	private Object objetoCabecera;
	private Collection objetosDetalle;
	private Object objetoTotales;
	private String logOperacion;

	public String getLogOperacion() {
		return logOperacion;
	}

	public void setLogOperacion(String logOperacion) {
		this.logOperacion = logOperacion;
	}

	public Collection<DetalleRecepcionDTO> getDetallesRecepcion() {
		return detallesRecepcion;
	}

	public void setDetallesRecepcion(Collection<DetalleRecepcionDTO> detallesRecepcion) {
		this.detallesRecepcion = detallesRecepcion;
	}

	public Object getObjetoCabecera() {
		return objetoCabecera;
	}

	public void setObjetoCabecera(Object objetoCabecera) {
		this.objetoCabecera = objetoCabecera;
	}

	public Collection getObjetosDetalle() {
		return objetosDetalle;
	}

	public void setObjetosDetalle(Collection objetosDetalle) {
		this.objetosDetalle = objetosDetalle;
	}

	public Object getObjetoTotales() {
		return objetoTotales;
	}

	public void setObjetoTotales(Object objetoTotales) {
		this.objetoTotales = objetoTotales;
	}

	public RecepcionDTO getRecepcion() {
		return recepcion;
	}

	public void setRecepcion(RecepcionDTO recepcion) {
		this.recepcion = recepcion;
	}
	
	
}
