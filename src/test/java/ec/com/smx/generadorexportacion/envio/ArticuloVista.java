package ec.com.smx.generadorexportacion.envio;

import java.math.BigDecimal;

/** Entidad del cliente que se lee de la vista del formato, mapeada en ArticuloVista.hbm.xml sobre la tabla J3ARTICULO. */
public class ArticuloVista {
	/**
	 * The GRUPO column of J3ARTICULO has no property here; the test uses it only in the format's
	 * query condition.
	 */
	private Integer codigo;
	private String nombre;
	private BigDecimal precio;

	public Integer getCodigo() { return codigo; }
	public void setCodigo(Integer codigo) { this.codigo = codigo; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public BigDecimal getPrecio() { return precio; }
	public void setPrecio(BigDecimal precio) { this.precio = precio; }
}
