/*
 * Holds the settings of one format as a serializable bean: each setter of a String field stores
 * its argument and then cuts it to a fixed maximum length, while Boolean, Integer and Date setters
 * store values unchanged. The two audit dates can also be read and written as text through the
 * formatter returned by GeneradorExportacionUtil.getYMDDateFormat(). The constructor creates an
 * empty FormatoID, so a new instance never starts with a null id. No field depends on another, so
 * setters may be called in any order.
 */
package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about the desired format/layout to use for a generated file or record stream.
 */
public class FormatoDTO implements Serializable {
	
	/**
	 * Fixed serialization version: instances serialized with this value only deserialize into a
	 * class declaring the same value, so changing it makes previously serialized forms unreadable.
	 */
	private static final long serialVersionUID = 6055792262473094700L;

	/**
	 * Identifier object, set to a fresh FormatoID by the constructor so a new instance never has a
	 * null id.
	 */
	private FormatoID id;
	private String descripcionFormato;
	private String separadorCampos;
	/**
	 * These Boolean wrappers may be null, which is distinct from false, and the same holds for the
	 * other Boolean fields below; callers that unbox them must handle null or get a
	 * NullPointerException.
	 */
	private Boolean tieneCabecera;
	private Boolean tieneTotal;
	private String nombreVista;
	private String condicionConsulta;
	private String nombreTablaCabecera;
	private String condicionConsultaCabecera;
	private String nombreClase;
	private String nombreClaseCabecera;
	private String nombreClaseTotal;
	private String preambuloCabecera;
	private String preambuloDetalle;
	private String preambuloTotal;
	/**
	 * Field-name settings for header and detail rows follow; each setter cuts the header file-name
	 * one at 128 characters and every other one at 30.
	 */
	private String campoCabeceraNombreArchivo;
	private String campoCabeceraNumeroRecepcion;
	private String campoCabeceraFechaLectura;
	private String campoCabeceraEstadoLectura;
	private String campoDetalleNumeroRecepcion;
	private String campoCabeceraObservaciones;
	private String campoDetalleNumeroDetalle;
	private String campoDetalleFechaLectura;
	private String campoDetalleEstadoLectura;
	private String campoDetalleObservaciones;
	/**
	 * Connection settings: driver and URL are cut at 128 characters, user and password at 32, and
	 * none is checked for format.
	 */
	private String conexionDriver;
	private String conexionUrl;
	private String conexionUsuario;
	private String conexionPassword;
	private String estadoLecturaOk;
	private String estadoLecturaError;
	private String estadoLecturaErrorParcial;
	private Boolean incluirResumenDetalle;
	/**
	 * Filler lengths are stored as given with no range check, so null, zero or negative values are
	 * all accepted.
	 */
	private Integer longitudFillerCabecera;
	private Integer longitudFillerDetalle;
	private Integer longitudFillerTotal;
	private Boolean ignorarSaltoLinea;
	/**
	 * Audit timestamp; getFechaRegistroS and setFechaRegistroS read and write this same field as
	 * text.
	 */
	private Date fechaRegistro;
	private String usuarioRegistro;
	private Date fechaModificacion;
	private String usuarioModificacion;
	
	/**
	 * Only id is initialized; every other field starts null, including the Boolean flags and the
	 * filler lengths.
	 */
	public FormatoDTO() {
		id = new FormatoID();
	}

	public FormatoID getId() {
		return id;
	}
	
	/**
	 * No copy is made, so later changes to the passed FormatoID are visible through this DTO;
	 * passing null makes getId() return null.
	 */
	public void setId(FormatoID formatoID) {
		this.id = formatoID;
	}

	public String getDescripcionFormato() {
		return descripcionFormato;
	}
	/**
	 * Stores the value, then keeps only its first 64 characters: a 70-character description is
	 * saved as characters 0 to 63, while null and shorter strings, including empty ones, are kept
	 * unchanged. Truncation is silent, so callers are not told that text was dropped.
	 */
	public void setDescripcionFormato(String descripcionFormato) {
		this.descripcionFormato = descripcionFormato;
		// The null test must come first because null is accepted and stored as is, and calling
		// length() on it would throw a NullPointerException.
		if(this.descripcionFormato!=null && this.descripcionFormato.length()>64)
		{
			this.descripcionFormato = this.descripcionFormato.substring(0,64);
		}
	}
	public String getSeparadorCampos() {
		return separadorCampos;
	}
	/**
	 * Keeps at most 3 characters, e.g. "||||" becomes "|||"; an empty string is stored as is.
	 */
	public void setSeparadorCampos(String separadorCampos) {
		this.separadorCampos = separadorCampos;
		if(this.separadorCampos!=null && this.separadorCampos.length()>3)
		{
			this.separadorCampos = this.separadorCampos.substring(0,3);
		}
	}
	public Boolean getTieneCabecera() {
		return tieneCabecera;
	}
	public void setTieneCabecera(Boolean tieneCabecera) {
		this.tieneCabecera = tieneCabecera;
	}
	public Boolean getTieneTotal() {
		return tieneTotal;
	}
	public void setTieneTotal(Boolean tieneTotal) {
		this.tieneTotal = tieneTotal;
	}
	public String getNombreVista() {
		return nombreVista;
	}
	/**
	 * Limit of 32 characters, the same cut used for nombreTablaCabecera, conexionUsuario,
	 * conexionPassword and both audit users.
	 */
	public void setNombreVista(String nombreVista) {
		this.nombreVista = nombreVista;
		if(this.nombreVista!=null && this.nombreVista.length()>32)
		{
			this.nombreVista = this.nombreVista.substring(0,32);
		}
	}
	public String getCondicionConsulta() {
		return condicionConsulta;
	}
	/**
	 * Limit of 128 characters; the cut falls at character 128 regardless of content, e.g. a
	 * 150-character condition loses its last 22 characters.
	 */
	public void setCondicionConsulta(String condicionConsulta) {
		this.condicionConsulta = condicionConsulta;
		if(this.condicionConsulta!=null && this.condicionConsulta.length()>128)
		{
			this.condicionConsulta = this.condicionConsulta.substring(0,128);
		}
	}
	public String getNombreTablaCabecera() {
		return nombreTablaCabecera;
	}
	public void setNombreTablaCabecera(String nombreTablaCabecera) {
		this.nombreTablaCabecera = nombreTablaCabecera;
		if(this.nombreTablaCabecera!=null && this.nombreTablaCabecera.length()>32)
		{
			this.nombreTablaCabecera = this.nombreTablaCabecera.substring(0,32);
		}
	}
	public String getCondicionConsultaCabecera() {
		return condicionConsultaCabecera;
	}
	/**
	 * Same 128-character cut as setCondicionConsulta, applied independently to the header
	 * condition.
	 */
	public void setCondicionConsultaCabecera(String condicionConsultaCabecera) {
		this.condicionConsultaCabecera = condicionConsultaCabecera;
		if(this.condicionConsultaCabecera!=null && this.condicionConsultaCabecera.length()>128)
		{
			this.condicionConsultaCabecera = this.condicionConsultaCabecera.substring(0,128);
		}
	}
	public String getNombreClase() {
		return nombreClase;
	}
	/**
	 * Limit of 128 characters, shared by all three class-name setters.
	 */
	public void setNombreClase(String nombreClase) {
		this.nombreClase = nombreClase;
		if(this.nombreClase!=null && this.nombreClase.length()>128)
		{
			this.nombreClase = this.nombreClase.substring(0,128);
		}
	}
	public String getNombreClaseCabecera() {
		return nombreClaseCabecera;
	}
	public void setNombreClaseCabecera(String nombreClaseCabecera) {
		this.nombreClaseCabecera = nombreClaseCabecera;
		if(this.nombreClaseCabecera!=null && this.nombreClaseCabecera.length()>128)
		{
			this.nombreClaseCabecera = this.nombreClaseCabecera.substring(0,128);
		}
	}
	public String getNombreClaseTotal() {
		return nombreClaseTotal;
	}
	public void setNombreClaseTotal(String nombreClaseTotal) {
		this.nombreClaseTotal = nombreClaseTotal;
		if(this.nombreClaseTotal!=null && this.nombreClaseTotal.length()>128)
		{
			this.nombreClaseTotal = this.nombreClaseTotal.substring(0,128);
		}
	}
	public String getPreambuloCabecera() {
		return preambuloCabecera;
	}
	/**
	 * Limit of 16 characters for each of the three preambles.
	 */
	public void setPreambuloCabecera(String preambuloCabecera) {
		this.preambuloCabecera = preambuloCabecera;
		if(this.preambuloCabecera!=null && this.preambuloCabecera.length()>16)
		{
			this.preambuloCabecera = this.preambuloCabecera.substring(0,16);
		}
	}
	public String getPreambuloDetalle() {
		return preambuloDetalle;
	}
	public void setPreambuloDetalle(String preambuloDetalle) {
		this.preambuloDetalle = preambuloDetalle;
		if(this.preambuloDetalle!=null && this.preambuloDetalle.length()>16)
		{
			this.preambuloDetalle = this.preambuloDetalle.substring(0,16);
		}
	}
	public String getPreambuloTotal() {
		return preambuloTotal;
	}
	public void setPreambuloTotal(String preambuloTotal) {
		this.preambuloTotal = preambuloTotal;
		if(this.preambuloTotal!=null && this.preambuloTotal.length()>16)
		{
			this.preambuloTotal = this.preambuloTotal.substring(0,16);
		}
	}
	public String getCampoCabeceraNombreArchivo() {
		return campoCabeceraNombreArchivo;
	}
	public void setCampoCabeceraNombreArchivo(String campoCabeceraNombreArchivo) {
		this.campoCabeceraNombreArchivo = campoCabeceraNombreArchivo;
		if(this.campoCabeceraNombreArchivo!=null && this.campoCabeceraNombreArchivo.length()>128)
		{
			this.campoCabeceraNombreArchivo = this.campoCabeceraNombreArchivo.substring(0,128);
		}
	}
	public String getCampoCabeceraNumeroRecepcion() {
		return campoCabeceraNumeroRecepcion;
	}
	/**
	 * Example of the 30-character cut: a 35-character name keeps characters 0 to 29 and drops the
	 * last 5.
	 */
	public void setCampoCabeceraNumeroRecepcion(String campoCabeceraNumeroRecepcion) {
		this.campoCabeceraNumeroRecepcion = campoCabeceraNumeroRecepcion;
		if(this.campoCabeceraNumeroRecepcion!=null && this.campoCabeceraNumeroRecepcion.length()>30)
		{
			this.campoCabeceraNumeroRecepcion = this.campoCabeceraNumeroRecepcion.substring(0,30);
		}
	}
	public String getCampoCabeceraFechaLectura() {
		return campoCabeceraFechaLectura;
	}
	public void setCampoCabeceraFechaLectura(String campoCabeceraFechaLectura) {
		this.campoCabeceraFechaLectura = campoCabeceraFechaLectura;
		if(this.campoCabeceraFechaLectura!=null && this.campoCabeceraFechaLectura.length()>30)
		{
			this.campoCabeceraFechaLectura = this.campoCabeceraFechaLectura.substring(0,30);
		}
	}

	public String getCampoCabeceraEstadoLectura() {
		return campoCabeceraEstadoLectura;
	}
	public void setCampoCabeceraEstadoLectura(String campoCabeceraEstadoLectura) {
		this.campoCabeceraEstadoLectura = campoCabeceraEstadoLectura;
		if(this.campoCabeceraEstadoLectura!=null && this.campoCabeceraEstadoLectura.length()>30)
		{
			this.campoCabeceraEstadoLectura = this.campoCabeceraEstadoLectura.substring(0,30);
		}
	}

	public String getCampoDetalleNumeroRecepcion() {
		return campoDetalleNumeroRecepcion;
	}
	public void setCampoDetalleNumeroRecepcion(String campoDetalleNumeroRecepcion) {
		this.campoDetalleNumeroRecepcion = campoDetalleNumeroRecepcion;
		if(this.campoDetalleNumeroRecepcion!=null && this.campoDetalleNumeroRecepcion.length()>30)
		{
			this.campoDetalleNumeroRecepcion = this.campoDetalleNumeroRecepcion.substring(0,30);
		}
	}
	public String getCampoCabeceraObservaciones() {
		return campoCabeceraObservaciones;
	}
	public void setCampoCabeceraObservaciones(String campoCabeceraObservaciones) {
		this.campoCabeceraObservaciones = campoCabeceraObservaciones;
		if(this.campoCabeceraObservaciones!=null && this.campoCabeceraObservaciones.length()>30)
		{
			this.campoCabeceraObservaciones = this.campoCabeceraObservaciones.substring(0,30);
		}
	}
	public String getCampoDetalleNumeroDetalle() {
		return campoDetalleNumeroDetalle;
	}
	public void setCampoDetalleNumeroDetalle(String campoDetalleNumeroDetalle) {
		this.campoDetalleNumeroDetalle = campoDetalleNumeroDetalle;
		if(this.campoDetalleNumeroDetalle!=null && this.campoDetalleNumeroDetalle.length()>30)
		{
			this.campoDetalleNumeroDetalle = this.campoDetalleNumeroDetalle.substring(0,30);
		}
	}
	public String getCampoDetalleFechaLectura() {
		return campoDetalleFechaLectura;
	}
	public void setCampoDetalleFechaLectura(String campoDetalleFechaLectura) {
		this.campoDetalleFechaLectura = campoDetalleFechaLectura;
		if(this.campoDetalleFechaLectura!=null && this.campoDetalleFechaLectura.length()>30)
		{
			this.campoDetalleFechaLectura = this.campoDetalleFechaLectura.substring(0,30);
		}
	}
	public String getCampoDetalleEstadoLectura() {
		return campoDetalleEstadoLectura;
	}
	public void setCampoDetalleEstadoLectura(String campoDetalleEstadoLectura) {
		this.campoDetalleEstadoLectura = campoDetalleEstadoLectura;
		if(this.campoDetalleEstadoLectura!=null && this.campoDetalleEstadoLectura.length()>30)
		{
			this.campoDetalleEstadoLectura = this.campoDetalleEstadoLectura.substring(0,30);
		}
	}
	public String getCampoDetalleObservaciones() {
		return campoDetalleObservaciones;
	}
	public void setCampoDetalleObservaciones(String campoDetalleObservaciones) {
		this.campoDetalleObservaciones = campoDetalleObservaciones;
		if(this.campoDetalleObservaciones!=null && this.campoDetalleObservaciones.length()>30)
		{
			this.campoDetalleObservaciones = this.campoDetalleObservaciones.substring(0,30);
		}
	}
	public String getConexionDriver() {
		return conexionDriver;
	}
	public void setConexionDriver(String conexionDriver) {
		this.conexionDriver = conexionDriver;
		if(this.conexionDriver!=null && this.conexionDriver.length()>128)
		{
			this.conexionDriver = this.conexionDriver.substring(0,128);
		}
	}
	public String getConexionUrl() {
		return conexionUrl;
	}
	public void setConexionUrl(String conexionUrl) {
		this.conexionUrl = conexionUrl;
		if(this.conexionUrl!=null && this.conexionUrl.length()>128)
		{
			this.conexionUrl = this.conexionUrl.substring(0,128);
		}
	}
	public String getConexionUsuario() {
		return conexionUsuario;
	}
	public void setConexionUsuario(String conexionUsuario) {
		this.conexionUsuario = conexionUsuario;
		if(this.conexionUsuario!=null && this.conexionUsuario.length()>32)
		{
			this.conexionUsuario = this.conexionUsuario.substring(0,32);
		}
	}
	public String getConexionPassword() {
		return conexionPassword;
	}
	public void setConexionPassword(String conexionPassword) {
		this.conexionPassword = conexionPassword;
		if(this.conexionPassword!=null && this.conexionPassword.length()>32)
		{
			this.conexionPassword = this.conexionPassword.substring(0,32);
		}
	}
	public String getEstadoLecturaOk() {
		return estadoLecturaOk;
	}
	/**
	 * Limit of 3 characters, applied alike to the OK, error and partial-error codes, so a
	 * 5-character code keeps only its first 3, and two codes that share those 3 become equal after
	 * being set.
	 */
	public void setEstadoLecturaOk(String estadoLecturaOk) {
		this.estadoLecturaOk = estadoLecturaOk;
		if(this.estadoLecturaOk!=null && this.estadoLecturaOk.length()>3)
		{
			this.estadoLecturaOk = this.estadoLecturaOk.substring(0,3);
		}
	}
	public String getEstadoLecturaError() {
		return estadoLecturaError;
	}
	public void setEstadoLecturaError(String estadoLecturaError) {
		this.estadoLecturaError = estadoLecturaError;
		if(this.estadoLecturaError!=null && this.estadoLecturaError.length()>3)
		{
			this.estadoLecturaError = this.estadoLecturaError.substring(0,3);
		}
	}
	public String getEstadoLecturaErrorParcial() {
		return estadoLecturaErrorParcial;
	}
	public void setEstadoLecturaErrorParcial(String estadoLecturaErrorParcial) {
		this.estadoLecturaErrorParcial = estadoLecturaErrorParcial;
		if(this.estadoLecturaErrorParcial!=null && this.estadoLecturaErrorParcial.length()>3)
		{
			this.estadoLecturaErrorParcial = this.estadoLecturaErrorParcial.substring(0,3);
		}
	}
	public Boolean getIncluirResumenDetalle() {
		return incluirResumenDetalle;
	}
	public void setIncluirResumenDetalle(Boolean incluirResumenDetalle) {
		this.incluirResumenDetalle = incluirResumenDetalle;
	}
	public Integer getLongitudFillerCabecera() {
		return longitudFillerCabecera;
	}
	public void setLongitudFillerCabecera(Integer longitudFillerCabecera) {
		this.longitudFillerCabecera = longitudFillerCabecera;
	}
	public Integer getLongitudFillerDetalle() {
		return longitudFillerDetalle;
	}
	public void setLongitudFillerDetalle(Integer longitudFillerDetalle) {
		this.longitudFillerDetalle = longitudFillerDetalle;
	}
	public Integer getLongitudFillerTotal() {
		return longitudFillerTotal;
	}
	public void setLongitudFillerTotal(Integer longitudFillerTotal) {
		this.longitudFillerTotal = longitudFillerTotal;
	}
	public Boolean getIgnorarSaltoLinea() {
		return ignorarSaltoLinea;
	}
	public void setIgnorarSaltoLinea(Boolean ignorarSaltoLinea) {
		this.ignorarSaltoLinea = ignorarSaltoLinea;
	}
	public Date getFechaRegistro() {
		return fechaRegistro;
	}
	public void setFechaRegistro(Date valor) {
		this.fechaRegistro = valor;
	}
	/**
	 * Formats the stored date with the formatter returned by
	 * GeneradorExportacionUtil.getYMDDateFormat(), fetched on each call; returns null when no date
	 * is set instead of formatting.
	 */
	public String getFechaRegistroS() {
		return this.fechaRegistro!=null ? GeneradorExportacionUtil.getYMDDateFormat().format(this.fechaRegistro) : null;
	}
	/**
	 * Null input clears the date; any other text is parsed with the same formatter that
	 * getFechaRegistroS uses.
	 */
	public void setFechaRegistroS(String cadena) {
		try {
			// The right-hand side is evaluated before the assignment, so when parsing fails the
			// field keeps its previous date.
			this.fechaRegistro = cadena!=null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null;
		} catch (Exception e) {
			// Any exception, not only a parse error, is rethrown unchecked with the rejected text
			// as the message and the original exception as the cause.
			throw new IllegalArgumentException(cadena, e);
		}
	}

	public String getUsuarioRegistro() {
		return usuarioRegistro;
	}
	public void setUsuarioRegistro(String usuarioRegistro) {
		this.usuarioRegistro = usuarioRegistro;
		if(this.usuarioRegistro!=null && this.usuarioRegistro.length()>32)
		{
			this.usuarioRegistro = this.usuarioRegistro.substring(0,32);
		}
	}
	public Date getFechaModificacion() {
		return fechaModificacion;
	}
	public void setFechaModificacion(Date valor) {
		this.fechaModificacion = valor;
	}
	/**
	 * Text form of fechaModificacion, built the same way as getFechaRegistroS.
	 */
	public String getFechaModificacionS() {
		return this.fechaModificacion!=null ? GeneradorExportacionUtil.getYMDDateFormat().format(this.fechaModificacion) : null;
	}
	/**
	 * Parses like setFechaRegistroS: null clears the date, and a failure keeps the previous date
	 * and throws IllegalArgumentException carrying the input.
	 */
	public void setFechaModificacionS(String cadena) {
		try {
			this.fechaModificacion = cadena!=null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null;
		} catch (Exception e) {
			throw new IllegalArgumentException(cadena, e);
		}
	}

	public String getUsuarioModificacion() {
		return usuarioModificacion;
	}
	public void setUsuarioModificacion(String usuarioModificacion) {
		this.usuarioModificacion = usuarioModificacion;
		// Same 32-character cut as setUsuarioRegistro; e.g. a 40-character user name keeps its
		// first 32.
		if(this.usuarioModificacion!=null && this.usuarioModificacion.length()>32)
		{
			this.usuarioModificacion = this.usuarioModificacion.substring(0,32);
		}
	}

}
