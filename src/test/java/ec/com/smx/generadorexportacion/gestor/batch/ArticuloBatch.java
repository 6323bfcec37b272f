/*
 * Fixed-length record used by the batch tests. The @Column lengths 5, 10, 12 and 8 add up to the
 * 35-character line, and @Format gives each field its padding, alignment, decimals, date pattern
 * and transformer. For example, the line J1701lapiz     000000001250 followed by an eight-digit
 * date maps to code J1701, description lapiz and price 12.5.
 */
package ec.com.smx.generadorexportacion.gestor.batch;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;
import ec.com.smx.generadorexportacion.anotaciones.Format;
import ec.com.smx.generadorexportacion.util.TransformerInterceptor;

import java.util.Date;

import javax.persistence.Column;

/** POJO de las pruebas batch: registro de longitud fija de 35 caracteres, mapeado a la tabla J17ARTICULO. */
public class ArticuloBatch extends SearchDTO {

	private static final long serialVersionUID = 1L;

	@Column(length = 5)
	@Format(fillCharacter = " ")
	private String codigo;

	/**
	 * Text is padded on the right with spaces; the transformer upper-cases it when a transforming
	 * tokenizer reads the line.
	 */
	@Column(length = 10)
	@Format(fillCharacter = " ", locationCharacter = Format.Location.RIGHT, transformerInterceptor = Mayusculas.class)
	private String descripcion;

	/**
	 * Two implied decimals with no separator, so 12.5 is written as 000000001250.
	 */
	@Column(length = 12)
	@Format(numberDecimals = 2)
	private Double precio;

	@Column(length = 8)
	@Format(formatDate = "ddMMyyyy")
	private Date fecha;

	public ArticuloBatch() {
	}

	public ArticuloBatch(String codigo, String descripcion, Double precio, Date fecha) {
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.precio = precio;
		this.fecha = fecha;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Double getPrecio() {
		return precio;
	}

	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	/** Transformador del campo descripcion al leer (PojoTransformerFixedLengthTokenizer). */
	public static class Mayusculas implements TransformerInterceptor {
		public String transform(String texto) {
			return texto.toUpperCase();
		}
	}
}
