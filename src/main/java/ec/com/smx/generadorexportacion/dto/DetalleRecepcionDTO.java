package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.DetalleRecepcionID;

import java.io.Serializable;

/**
 * Detail record of a reception. Most String setters cut input to the limits shown below.
 * observacionRegistro is the exception and is stored at any length.
 */
public class DetalleRecepcionDTO implements Serializable {
    /**
     * Created with the object so getId is non-null until setId(null) is called.
     */
    private DetalleRecepcionID id = new DetalleRecepcionID();
    private String contenidoRegistro;
    private String tipoRegistro;
    private String claseRegistro;
    private Integer estadoDetalle;
    /**
     * Stored as given, so changes to the same RecepcionDTO made elsewhere are seen here.
     */
    private RecepcionDTO recepcion;
    
    //Atributo para valor observacion
    private String observacionRegistro;
    
    public String getObservacionRegistro() {
        return observacionRegistro;
    }
    public void setObservacionRegistro(String observacionRegistro) {
        this.observacionRegistro = observacionRegistro;
    }
    
    /**
     * Devuelve {@link #id}<br/>
     * @return {@link #id}<br/>
     */
    public DetalleRecepcionID getId() {
        return this.id;
    }
    
    /**
     * Modifica (o establece) {@link #id}<br/>
     * @param nuevoValor Nuevo valor para {@link #id}
     */
    public void setId(DetalleRecepcionID nuevoValor) {
        id = nuevoValor;
    }
    
    /**
     * Devuelve {@link #contenidoRegistro}<br/>
     * @return {@link #contenidoRegistro}<br/>
     */
    public String getContenidoRegistro() {
        return this.contenidoRegistro;
    }
    
    /**
     * Modifica (o establece) {@link #contenidoRegistro}<br/>
     * @param nuevoValor Nuevo valor para {@link #contenidoRegistro}
     */
    public void setContenidoRegistro(String nuevoValor) {
        contenidoRegistro = nuevoValor;
        // Keeps the first 1024 characters of the record content. Anything longer is dropped
        // without error.
        if (contenidoRegistro != null && contenidoRegistro.length() > 1024) 
            contenidoRegistro = contenidoRegistro.substring(0,1024);
    }
    
    /**
     * Devuelve {@link #tipoRegistro}<br/>
     * @return {@link #tipoRegistro}<br/>
     */
    public String getTipoRegistro() {
        return this.tipoRegistro;
    }
    
    /**
     * Modifica (o establece) {@link #tipoRegistro}<br/>
     * @param nuevoValor Nuevo valor para {@link #tipoRegistro}
     */
    public void setTipoRegistro(String nuevoValor) {
        tipoRegistro = nuevoValor;
        // Capped at 3 characters.
        if (tipoRegistro != null && tipoRegistro.length() > 3) 
            tipoRegistro = tipoRegistro.substring(0,3);
    }
    
    /**
     * Devuelve {@link #claseRegistro}<br/>
     * @return {@link #claseRegistro}<br/>
     */
    public String getClaseRegistro() {
        return this.claseRegistro;
    }
    
    /**
     * Modifica (o establece) {@link #claseRegistro}<br/>
     * @param nuevoValor Nuevo valor para {@link #claseRegistro}
     */
    public void setClaseRegistro(String nuevoValor) {
        claseRegistro = nuevoValor;
        // Capped at 64 characters.
        if (claseRegistro != null && claseRegistro.length() > 64) 
            claseRegistro = claseRegistro.substring(0,64);
    }
    
    /**
     * Devuelve {@link #estadoDetalle}<br/>
     * @return {@link #estadoDetalle}<br/>
     */
    public Integer getEstadoDetalle() {
        return this.estadoDetalle;
    }
    
    /**
     * Modifica (o establece) {@link #estadoDetalle}<br/>
     * @param nuevoValor Nuevo valor para {@link #estadoDetalle}
     */
    public void setEstadoDetalle(Integer nuevoValor) {
        estadoDetalle = nuevoValor;
    }
    
    /**
     * Referencia a la entidad [Recepcion]<br/>
     * Devuelve {@link #recepcion}<br/>
     * @return {@link #recepcion}<br/>
     */
    public RecepcionDTO getRecepcion() {
        return this.recepcion;
    }
    
    /**
     * Modifica (o establece) {@link #recepcion}<br/>
     * @param nuevoValor Nuevo valor para {@link #recepcion}
     */
    public void setRecepcion(RecepcionDTO nuevoValor) {
        recepcion = nuevoValor;
    }


}
