/*
 * Holds one reception record: a composite key, audit users and dates, read start and end times, a
 * count of lines read, state, type, source file and its FormatoDTO. Each Date field also has a
 * String getter and setter that format and parse through
 * GeneradorExportacionUtil.getYMDDateFormat(). Several String setters cut their input to a fixed
 * maximum length before storing it. The constructor creates the key object, so callers can fill
 * its parts through getId() without setting a key first.
 */
package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.RecepcionID;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.io.Serializable;
import java.util.Date;

public class RecepcionDTO implements Serializable{

	private RecepcionID 				id;
	private Date 						fechaRegistro;
	private String						usuarioRegistro;	
	private Date 						fechaModificacion;
	private String						usuarioModificacion;
	private Date 						fechaInicioLectura;
	private Date 						fechaFinLectura;
	private Integer						numeroLineasLeidas;
	private String						estadoRecepcion;
	private String						tipoRecepcion;
	private String						archivoOrigen;
	private FormatoDTO					formato;
	
	public RecepcionDTO(){
		super();
		// A fresh RecepcionID is created here, so getId() returns a non-null key until setId(null)
		// is called.
		this.id = new RecepcionID();
	}

	public RecepcionID getId() {
		return id;
	}

	public void setId(RecepcionID id) {
		this.id = id;
	}
	
	public Date getFechaRegistro() {
		return fechaRegistro;
	}

	public void setFechaRegistro(Date fechaRegistro) {
		this.fechaRegistro = fechaRegistro;
	}
	
	/**
	 * Returns null when the date is null, otherwise the text from the shared format helper, so the
	 * String and Date accessors read and write the same field.
	 */
	public String getFechaRegistroS() {
		return fechaRegistro != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaRegistro) : null;
	}
	
	/**
	 * A null argument clears the date; text the format can't parse is rethrown as
	 * IllegalArgumentException, whose message is the rejected string and whose cause is the parse
	 * error.
	 */
	public void setFechaRegistroS(String cadena) {
		try{
			fechaRegistro = cadena!=null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null;
		}catch(Exception ex){
			throw new IllegalArgumentException(cadena, ex);
		}
	}

	public String getUsuarioRegistro() {
		return usuarioRegistro;
	}

	public void setUsuarioRegistro(String usuarioRegistro) {
		this.usuarioRegistro = usuarioRegistro;
		// Values longer than 32 characters keep only their first 32, so a 40-character user name
		// is stored as characters 0 to 31; null passes through unchanged.
		if (usuarioRegistro != null && usuarioRegistro.length() > 32)
			this.usuarioRegistro = usuarioRegistro.substring(0, 32);
	}

	public Date getFechaModificacion() {
		return fechaModificacion;
	}

	public void setFechaModificacion(Date fechaModificacion) {
		this.fechaModificacion = fechaModificacion;
	}
	
	public String getFechaModificacionS() {
		return fechaModificacion != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaModificacion) : null;
	}
	
	/**
	 * Same rules as setFechaRegistroS: null clears the field, and unparsable text throws
	 * IllegalArgumentException carrying the input.
	 */
	public void setFechaModificacionS(String cadena) {
		try{
			fechaModificacion = cadena!=null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null;
		}catch(Exception ex){
			throw new IllegalArgumentException(cadena, ex);
		}
	}

	public String getUsuarioModificacion() {
		return usuarioModificacion;
	}

	public void setUsuarioModificacion(String usuarioModificacion) {
		this.usuarioModificacion = usuarioModificacion;
		// Same 32-character cut as setUsuarioRegistro.
		if (usuarioModificacion != null && usuarioModificacion.length() > 32){
			this.usuarioModificacion = usuarioModificacion.substring(0, 32);
		}			
	}

	public Date getFechaInicioLectura() {
		return fechaInicioLectura;
	}

	public void setFechaInicioLectura(Date fechaInicioLectura) {
		this.fechaInicioLectura = fechaInicioLectura;
	}
	
	public String getFechaInicioLecturaS() {
		return fechaInicioLectura != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaInicioLectura) : null;
	}
	
	/**
	 * Null clears the start date; unparsable text becomes IllegalArgumentException carrying the
	 * input.
	 */
	public void setFechaInicioLecturaS(String cadena) {
		try{
			fechaInicioLectura = cadena!=null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null;
		}catch(Exception ex){
			throw new IllegalArgumentException(cadena, ex);
		}
	}

	public Date getFechaFinLectura() {
		return fechaFinLectura;
	}

	public void setFechaFinLectura(Date fechaFinLectura) {
		this.fechaFinLectura = fechaFinLectura;
	}
	
	public String getFechaFinLecturaS() {
		return fechaFinLectura != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaFinLectura) : null;
	}
	
	public void setFechaFinLecturaS(String cadena) {
		try{
			fechaFinLectura = cadena!=null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null;
		}catch(Exception ex){
			throw new IllegalArgumentException(cadena, ex);
		}
	}

	public Integer getNumeroLineasLeidas() {
		return numeroLineasLeidas;
	}

	public void setNumeroLineasLeidas(Integer numeroLineasLeidas) {
		this.numeroLineasLeidas = numeroLineasLeidas;
	}

	public String getEstadoRecepcion() {
		return estadoRecepcion;
	}

	public void setEstadoRecepcion(String estadoRecepcion) {
		this.estadoRecepcion = estadoRecepcion;
		// State is cut to 3 characters, so "ABCDE" is stored as "ABC"; a value of 3 or fewer
		// characters, or null, is kept as is.
		if (estadoRecepcion != null && estadoRecepcion.length() > 3)
			this.estadoRecepcion = estadoRecepcion.substring(0, 3);		
	}

	public String getTipoRecepcion() {
		return tipoRecepcion;
	}

	public void setTipoRecepcion(String tipoRecepcion) {
		this.tipoRecepcion = tipoRecepcion;
		// Type is cut to 11 characters, so a 15-character value keeps its first 11.
		if (tipoRecepcion != null && tipoRecepcion.length() > 11)
			this.tipoRecepcion = tipoRecepcion.substring(0, 11);
	}

	public String getArchivoOrigen() {
		return archivoOrigen;
	}

	public void setArchivoOrigen(String archivoOrigen) {
		this.archivoOrigen = archivoOrigen;
		// Source file name is cut to 128 characters; a longer value loses its tail, not its start.
		if (archivoOrigen != null && archivoOrigen.length() > 128)
			this.archivoOrigen = archivoOrigen.substring(0, 128);
	}

	public FormatoDTO getFormato() {
		return formato;
	}

	public void setFormato(FormatoDTO formato) {
		this.formato = formato;
	}
	
}
