package ec.com.smx.generadorexportacion.monitor;

/** Objeto de cabecera, detalle y total de los formatos del monitor; entidad de J15ARTICULO (RegistroMonitor.hbm.xml) para los envíos. */
public class RegistroMonitor {
	private String codigo;
	/**
	 * Boxed Integer, so a quantity that was never set stays null instead of becoming zero.
	 */
	private Integer cantidad;
	private String lote;

	/**
	 * Hibernate and similar frameworks need this no-argument constructor to build the object and
	 * then fill it through the setters.
	 */
	public RegistroMonitor() {
	}

	public RegistroMonitor(String codigo, Integer cantidad, String lote) {
		this.codigo = codigo; this.cantidad = cantidad; this.lote = lote;
	}

	public String getCodigo() { return codigo; }
	public void setCodigo(String codigo) { this.codigo = codigo; }
	public Integer getCantidad() { return cantidad; }
	public void setCantidad(Integer cantidad) { this.cantidad = cantidad; }
	public String getLote() { return lote; }
	public void setLote(String lote) { this.lote = lote; }
}
