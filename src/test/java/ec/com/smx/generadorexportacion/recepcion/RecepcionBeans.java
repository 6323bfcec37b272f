/*
 * Plain holders that the fixed-width import in RecepcionImportacionTest fills. Their class names
 * are stored in the format, and each field name equals a nombrePropiedad set in
 * RecepcionImportacionTest.formato.
 */
package ec.com.smx.generadorexportacion.recepcion;

import java.math.BigDecimal;
import java.util.Date;

/** Clases propias de las pruebas de recepción: cabecera, detalle y total del archivo leído. */
public class RecepcionBeans {

	public static class Cab {
		private String tipo;
		private Date fecha;
		private Integer numero;
		public String getTipo() { return tipo; }
		public void setTipo(String tipo) { this.tipo = tipo; }
		public Date getFecha() { return fecha; }
		public void setFecha(Date fecha) { this.fecha = fecha; }
		public Integer getNumero() { return numero; }
		public void setNumero(Integer numero) { this.numero = numero; }
	}

	/**
	 * The field types fix what the importer must convert to; for example, the seven digits
	 * "0001250" with two implied decimals become the Double 12.5.
	 */
	public static class Det {
		private Integer linea;
		private String codigo;
		private Long cantidad;
		private Double precio;
		private String nota;
		public Integer getLinea() { return linea; }
		public void setLinea(Integer linea) { this.linea = linea; }
		public String getCodigo() { return codigo; }
		public void setCodigo(String codigo) { this.codigo = codigo; }
		public Long getCantidad() { return cantidad; }
		public void setCantidad(Long cantidad) { this.cantidad = cantidad; }
		public Double getPrecio() { return precio; }
		public void setPrecio(Double precio) { this.precio = precio; }
		public String getNota() { return nota; }
		public void setNota(String nota) { this.nota = nota; }
	}

	/**
	 * total is a BigDecimal, and the test compares it with equals, which also compares scale, so
	 * 12.99 only matches a value of scale 2.
	 */
	public static class Tot {
		private String marca;
		private BigDecimal total;
		public String getMarca() { return marca; }
		public void setMarca(String marca) { this.marca = marca; }
		public BigDecimal getTotal() { return total; }
		public void setTotal(BigDecimal total) { this.total = total; }
	}
}
