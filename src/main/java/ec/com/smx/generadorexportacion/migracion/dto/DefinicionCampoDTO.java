/*
 * Mutable holder for one field definition with seven text properties, each exposed through a plain
 * getter and setter with no checks or conversion.
 */
package ec.com.smx.generadorexportacion.migracion.dto;

public class DefinicionCampoDTO {

	private String destino;
	private String obligatorio;
	/**
	 * Length is kept as text, so nothing here ensures it holds a number.
	 */
	private String longitud;
	private String tipo;
	private String nulo;
	private String valor;
	private String defaultValue;

	public String getDestino() {
		return destino;
	}
	public void setDestino(String destino) {
		this.destino = destino;
	}
	public String getObligatorio() {
		return obligatorio;
	}
	public void setObligatorio(String obligatorio) {
		this.obligatorio = obligatorio;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getNulo() {
		return nulo;
	}
	public void setNulo(String nulo) {
		this.nulo = nulo;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
