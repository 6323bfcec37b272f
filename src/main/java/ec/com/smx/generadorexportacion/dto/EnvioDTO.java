package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * One generation of an export for a format. Each date has a String view built with
 * GeneradorExportacionUtil.getYMDDateFormat(). The String setters cut their input to the lengths
 * shown.
 */
public class EnvioDTO implements Serializable {
    /**
     * Created with the object so getId is non-null until setId(null) is called.
     */
    private EnvioID id = new EnvioID();
    /**
     * Date is mutable. The setters store the caller's instance, and the getters return it, so
     * changing it outside changes this object.
     */
    private Date fechaRegistro;
    private String usuarioRegistro;
    private Date fechaModificacion;
    private String usuarioModificacion;
    private Date fechaInicioGeneracion;
    private Date fechaFinGeneracion;
    private String estadoEnvio;
    /**
     * May be null; unboxing to long then throws NullPointerException.
     */
    private Long numeroRegistrosProcesados;
    private String nombreArchivo;
    private String tipoSalida;
    private FormatoDTO formato;
    
    /**
     * Devuelve {@link #id}<br/>
     * @return {@link #id}<br/>
     */
    public EnvioID getId() {
        return this.id;
    }
    
    /**
     * Modifica (o establece) {@link #id}<br/>
     * @param nuevoValor Nuevo valor para {@link #id}
     */
    public void setId(EnvioID nuevoValor) {
        id = nuevoValor;
    }
    
    /**
     * Devuelve {@link #fechaRegistro}<br/>
     * @return {@link #fechaRegistro}<br/>
     */
    public Date getFechaRegistro() {
        return this.fechaRegistro;
    }
    
    /**
     * Modifica (o establece) {@link #fechaRegistro}<br/>
     * @param nuevoValor Nuevo valor para {@link #fechaRegistro}
     */
    public void setFechaRegistro(Date nuevoValor) {
        fechaRegistro = nuevoValor;
    }

    /**
     * Returns null for a null date, otherwise the text form given by getYMDDateFormat().
     */
    public String getFechaRegistroS() {
        return fechaRegistro != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaRegistro) : null;
    }
    public void setFechaRegistroS(String cadena) {
        // Null clears the date. A parse failure is rethrown as IllegalArgumentException with the
        // rejected text as message and the original exception as cause. The parse runs before the
        // assignment, so the old date is kept on failure.
        try { fechaRegistro = cadena != null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null; } catch (Exception ex) { throw new IllegalArgumentException(cadena, ex); }
    }

    /**
     * Devuelve {@link #usuarioRegistro}<br/>
     * @return {@link #usuarioRegistro}<br/>
     */
    public String getUsuarioRegistro() {
        return this.usuarioRegistro;
    }
    
    /**
     * Modifica (o establece) {@link #usuarioRegistro}<br/>
     * @param nuevoValor Nuevo valor para {@link #usuarioRegistro}
     */
    public void setUsuarioRegistro(String nuevoValor) {
        usuarioRegistro = nuevoValor;
        // Capped at 32 characters.
        if (usuarioRegistro != null && usuarioRegistro.length() > 32) 
            usuarioRegistro = usuarioRegistro.substring(0,32);
    }
    
    /**
     * Devuelve {@link #fechaModificacion}<br/>
     * @return {@link #fechaModificacion}<br/>
     */
    public Date getFechaModificacion() {
        return this.fechaModificacion;
    }
    
    /**
     * Modifica (o establece) {@link #fechaModificacion}<br/>
     * @param nuevoValor Nuevo valor para {@link #fechaModificacion}
     */
    public void setFechaModificacion(Date nuevoValor) {
        fechaModificacion = nuevoValor;
    }

    public String getFechaModificacionS() {
        // Same rules as getFechaRegistroS.
        return fechaModificacion != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaModificacion) : null;
    }
    public void setFechaModificacionS(String cadena) {
        // Same rules as setFechaRegistroS; the old value survives a failed parse.
        try { fechaModificacion = cadena != null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null; } catch (Exception ex) { throw new IllegalArgumentException(cadena, ex); }
    }

    /**
     * Devuelve {@link #usuarioModificacion}<br/>
     * @return {@link #usuarioModificacion}<br/>
     */
    public String getUsuarioModificacion() {
        return this.usuarioModificacion;
    }
    
    /**
     * Modifica (o establece) {@link #usuarioModificacion}<br/>
     * @param nuevoValor Nuevo valor para {@link #usuarioModificacion}
     */
    public void setUsuarioModificacion(String nuevoValor) {
        usuarioModificacion = nuevoValor;
        // Capped at 32 characters.
        if (usuarioModificacion != null && usuarioModificacion.length() > 32) 
            usuarioModificacion = usuarioModificacion.substring(0,32);
    }
    
    /**
     * Devuelve {@link #fechaInicioGeneracion}<br/>
     * @return {@link #fechaInicioGeneracion}<br/>
     */
    public Date getFechaInicioGeneracion() {
        return this.fechaInicioGeneracion;
    }
    
    /**
     * Modifica (o establece) {@link #fechaInicioGeneracion}<br/>
     * @param nuevoValor Nuevo valor para {@link #fechaInicioGeneracion}
     */
    public void setFechaInicioGeneracion(Date nuevoValor) {
        fechaInicioGeneracion = nuevoValor;
    }

    public String getFechaInicioGeneracionS() {
        // Same rules as getFechaRegistroS.
        return fechaInicioGeneracion != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaInicioGeneracion) : null;
    }
    public void setFechaInicioGeneracionS(String cadena) {
        // Same rules as setFechaRegistroS.
        try { fechaInicioGeneracion = cadena != null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null; } catch (Exception ex) { throw new IllegalArgumentException(cadena, ex); }
    }

    /**
     * Devuelve {@link #fechaFinGeneracion}<br/>
     * @return {@link #fechaFinGeneracion}<br/>
     */
    public Date getFechaFinGeneracion() {
        return this.fechaFinGeneracion;
    }
    
    /**
     * Modifica (o establece) {@link #fechaFinGeneracion}<br/>
     * @param nuevoValor Nuevo valor para {@link #fechaFinGeneracion}
     */
    public void setFechaFinGeneracion(Date nuevoValor) {
        fechaFinGeneracion = nuevoValor;
    }

    public String getFechaFinGeneracionS() {
        // Same rules as getFechaRegistroS.
        return fechaFinGeneracion != null ? GeneradorExportacionUtil.getYMDDateFormat().format(fechaFinGeneracion) : null;
    }
    public void setFechaFinGeneracionS(String cadena) {
        // Same rules as setFechaRegistroS.
        try { fechaFinGeneracion = cadena != null ? GeneradorExportacionUtil.getYMDDateFormat().parse(cadena) : null; } catch (Exception ex) { throw new IllegalArgumentException(cadena, ex); }
    }

    /**
     * Devuelve {@link #estadoEnvio}<br/>
     * @return {@link #estadoEnvio}<br/>
     */
    public String getEstadoEnvio() {
        return this.estadoEnvio;
    }
    
    /**
     * Modifica (o establece) {@link #estadoEnvio}<br/>
     * @param nuevoValor Nuevo valor para {@link #estadoEnvio}
     */
    public void setEstadoEnvio(String nuevoValor) {
        estadoEnvio = nuevoValor;
        // Capped at 7 characters; longer states are cut, not rejected.
        if (estadoEnvio != null && estadoEnvio.length() > 7) 
            estadoEnvio = estadoEnvio.substring(0,7);
    }
    
    /**
     * Devuelve {@link #numeroRegistrosProcesados}<br/>
     * @return {@link #numeroRegistrosProcesados}<br/>
     */
    public Long getNumeroRegistrosProcesados() {
        return this.numeroRegistrosProcesados;
    }
    
    /**
     * Modifica (o establece) {@link #numeroRegistrosProcesados}<br/>
     * @param nuevoValor Nuevo valor para {@link #numeroRegistrosProcesados}
     */
    public void setNumeroRegistrosProcesados(Long nuevoValor) {
        numeroRegistrosProcesados = nuevoValor;
    }
    
    /**
     * Devuelve {@link #nombreArchivo}<br/>
     * @return {@link #nombreArchivo}<br/>
     */
    public String getNombreArchivo() {
        return this.nombreArchivo;
    }
    
    /**
     * Modifica (o establece) {@link #nombreArchivo}<br/>
     * @param nuevoValor Nuevo valor para {@link #nombreArchivo}
     */
    public void setNombreArchivo(String nuevoValor) {
        nombreArchivo = nuevoValor;
        // Capped at 128 characters, so a longer file name is stored cut.
        if (nombreArchivo != null && nombreArchivo.length() > 128) 
            nombreArchivo = nombreArchivo.substring(0,128);
    }
    
    /**
     * Devuelve {@link #tipoSalida}<br/>
     * @return {@link #tipoSalida}<br/>
     */
    public String getTipoSalida() {
        return this.tipoSalida;
    }
    
    /**
     * Modifica (o establece) {@link #tipoSalida}<br/>
     * @param nuevoValor Nuevo valor para {@link #tipoSalida}
     */
    public void setTipoSalida(String nuevoValor) {
        tipoSalida = nuevoValor;
        // Capped at 7 characters.
        if (tipoSalida != null && tipoSalida.length() > 7) 
            tipoSalida = tipoSalida.substring(0,7);
    }
    
    /**
     * Referencia a la entidad [Formato]<br/>
     * Devuelve {@link #formato}<br/>
     * @return {@link #formato}<br/>
     */
    public FormatoDTO getFormato() {
        return this.formato;
    }
    
    /**
     * Modifica (o establece) {@link #formato}<br/>
     * @param nuevoValor Nuevo valor para {@link #formato}
     */
    public void setFormato(FormatoDTO nuevoValor) {
        formato = nuevoValor;
    }

}
