/*
 * Test bean for a batch step that writes objects. It adds a warehouse code, a quantity and a note
 * to the inherited article fields, and annotations give each field's column width and padding.
 */
package ec.com.smx.generadorexportacion.gestor.batch;

import ec.com.smx.generadorexportacion.anotaciones.Format;

import java.util.Date;

import javax.persistence.Column;

/** POJO del paso que escribe objetos: los campos de ArticuloBatch primero, luego los propios; nota no tiene @Format y no se escribe. */
public class MovimientoBatch extends ArticuloBatch {

	private static final long serialVersionUID = 1L;

	/**
	 * Three characters wide, filled with spaces at the RIGHT location.
	 */
	@Column(length = 3)
	@Format(fillCharacter = " ", locationCharacter = Format.Location.RIGHT)
	private String bodega;

	/**
	 * Four characters wide, using the annotation's default fill settings.
	 */
	@Column(length = 4)
	@Format
	private Integer cantidad;

	@Column(length = 5)
	private String nota;

	public MovimientoBatch() {
	}

	/**
	 * The first four arguments go to the inherited article fields; the rest are set here.
	 */
	public MovimientoBatch(String codigo, String descripcion, Double precio, Date fecha, String bodega, Integer cantidad, String nota) {
		super(codigo, descripcion, precio, fecha);
		this.bodega = bodega;
		this.cantidad = cantidad;
		this.nota = nota;
	}

	public String getBodega() {
		return bodega;
	}

	public void setBodega(String bodega) {
		this.bodega = bodega;
	}

	public Integer getCantidad() {
		return cantidad;
	}

	public void setCantidad(Integer cantidad) {
		this.cantidad = cantidad;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}
}
