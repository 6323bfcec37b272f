package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.CampoFormatoID;

import java.io.Serializable;

/**
 * Settings of one field of a format. Each String setter silently cuts its input to a fixed maximum
 * length instead of rejecting it. A null value is stored unchanged.
 */
public class CampoFormatoDTO implements Serializable {
    private static final long serialVersionUID = 7866576770127453840L;
    
    /**
     * Created with the object so getId returns a key on a new instance; only an explicit
     * setId(null) makes it null.
     */
    private CampoFormatoID id = new CampoFormatoID();
    private String nombrePropiedad;
    private String nombreCampo;
    /**
     * The Boolean and Integer fields start as null and may stay null. Unboxing them into
     * primitives then throws NullPointerException.
     */
    private Boolean leerCampo;
    private Integer orden;
    private String tipoDato;
    private Integer longitud;
    private String alineacion;
    private String ubicacionCampo;
    private Boolean esContador;
    private String valorDefecto;
    private String caracterRelleno;
    private Integer posicionesDecimales;
    private String codigoDominio;
    private String separadorDecimales;
    private String patron;
    /**
     * Both references are stored as given, so later changes made by the caller through the same
     * object are seen here.
     */
    private DominioCampoDTO dominioCampo;
    private FormatoDTO formato;
    
    /**
     * Devuelve {@link #id}<br/>
     * @return {@link #id}<br/>
     */
    public CampoFormatoID getId() {
        return this.id;
    }
    
    /**
     * Modifica (o establece) {@link #id}<br/>
     * @param nuevoValor Nuevo valor para {@link #id}
     */
    public void setId(CampoFormatoID nuevoValor) {
        id = nuevoValor;
    }
    
    /**
     * Devuelve {@link #nombrePropiedad}<br/>
     * @return {@link #nombrePropiedad}<br/>
     */
    public String getNombrePropiedad() {
        return this.nombrePropiedad;
    }
    
    /**
     * Modifica (o establece) {@link #nombrePropiedad}<br/>
     * @param nuevoValor Nuevo valor para {@link #nombrePropiedad}
     */
    public void setNombrePropiedad(String nuevoValor) {
        nombrePropiedad = nuevoValor;
        // Keeps only the first 64 characters. A 70-character name loses its last 6 characters with
        // no error.
        if (nombrePropiedad != null && nombrePropiedad.length() > 64) 
            nombrePropiedad = nombrePropiedad.substring(0,64);
    }
    
    /**
     * Devuelve {@link #nombreCampo}<br/>
     * @return {@link #nombreCampo}<br/>
     */
    public String getNombreCampo() {
        return this.nombreCampo;
    }
    
    /**
     * Modifica (o establece) {@link #nombreCampo}<br/>
     * @param nuevoValor Nuevo valor para {@link #nombreCampo}
     */
    public void setNombreCampo(String nuevoValor) {
        nombreCampo = nuevoValor;
        // Same 64-character cut as nombrePropiedad.
        if (nombreCampo != null && nombreCampo.length() > 64) 
            nombreCampo = nombreCampo.substring(0,64);
    }
    
    /**
     * Devuelve {@link #leerCampo}<br/>
     * @return {@link #leerCampo}<br/>
     */
    public Boolean getLeerCampo() {
        return this.leerCampo;
    }
    
    /**
     * Modifica (o establece) {@link #leerCampo}<br/>
     * @param nuevoValor Nuevo valor para {@link #leerCampo}
     */
    public void setLeerCampo(Boolean nuevoValor) {
        leerCampo = nuevoValor;
    }
    
    /**
     * Devuelve {@link #orden}<br/>
     * @return {@link #orden}<br/>
     */
    public Integer getOrden() {
        return this.orden;
    }
    
    /**
     * Modifica (o establece) {@link #orden}<br/>
     * @param nuevoValor Nuevo valor para {@link #orden}
     */
    public void setOrden(Integer nuevoValor) {
        orden = nuevoValor;
    }
    
    /**
     * Devuelve {@link #tipoDato}<br/>
     * @return {@link #tipoDato}<br/>
     */
    public String getTipoDato() {
        return this.tipoDato;
    }
    
    /**
     * Modifica (o establece) {@link #tipoDato}<br/>
     * @param nuevoValor Nuevo valor para {@link #tipoDato}
     */
    public void setTipoDato(String nuevoValor) {
        tipoDato = nuevoValor;
        // Capped at 10 characters. A 12-character value keeps only characters 0 to 9.
        if (tipoDato != null && tipoDato.length() > 10) 
            tipoDato = tipoDato.substring(0,10);
    }
    
    /**
     * Devuelve {@link #longitud}<br/>
     * @return {@link #longitud}<br/>
     */
    public Integer getLongitud() {
        return this.longitud;
    }
    
    /**
     * Modifica (o establece) {@link #longitud}<br/>
     * @param nuevoValor Nuevo valor para {@link #longitud}
     */
    public void setLongitud(Integer nuevoValor) {
        longitud = nuevoValor;
    }
    
    /**
     * Devuelve {@link #alineacion}<br/>
     * @return {@link #alineacion}<br/>
     */
    public String getAlineacion() {
        return this.alineacion;
    }
    
    /**
     * Modifica (o establece) {@link #alineacion}<br/>
     * @param nuevoValor Nuevo valor para {@link #alineacion}
     */
    public void setAlineacion(String nuevoValor) {
        alineacion = nuevoValor;
        // Capped at 3 characters; longer input is cut, not rejected.
        if (alineacion != null && alineacion.length() > 3) 
            alineacion = alineacion.substring(0,3);
    }
    
    /**
     * Devuelve {@link #ubicacionCampo}<br/>
     * @return {@link #ubicacionCampo}<br/>
     */
    public String getUbicacionCampo() {
        return this.ubicacionCampo;
    }
    
    /**
     * Modifica (o establece) {@link #ubicacionCampo}<br/>
     * @param nuevoValor Nuevo valor para {@link #ubicacionCampo}
     */
    public void setUbicacionCampo(String nuevoValor) {
        ubicacionCampo = nuevoValor;
        // Capped at 3 characters, as with alineacion.
        if (ubicacionCampo != null && ubicacionCampo.length() > 3) 
            ubicacionCampo = ubicacionCampo.substring(0,3);
    }
    
    /**
     * Devuelve {@link #esContador}<br/>
     * @return {@link #esContador}<br/>
     */
    public Boolean getEsContador() {
        return this.esContador;
    }
    
    /**
     * Modifica (o establece) {@link #esContador}<br/>
     * @param nuevoValor Nuevo valor para {@link #esContador}
     */
    public void setEsContador(Boolean nuevoValor) {
        esContador = nuevoValor;
    }
    
    /**
     * Devuelve {@link #valorDefecto}<br/>
     * @return {@link #valorDefecto}<br/>
     */
    public String getValorDefecto() {
        return this.valorDefecto;
    }
    
    /**
     * Modifica (o establece) {@link #valorDefecto}<br/>
     * @param nuevoValor Nuevo valor para {@link #valorDefecto}
     */
    public void setValorDefecto(String nuevoValor) {
        valorDefecto = nuevoValor;
        // Capped at 128 characters.
        if (valorDefecto != null && valorDefecto.length() > 128) 
            valorDefecto = valorDefecto.substring(0,128);
    }
    
    /**
     * Devuelve {@link #caracterRelleno}<br/>
     * @return {@link #caracterRelleno}<br/>
     */
    public String getCaracterRelleno() {
        return this.caracterRelleno;
    }
    
    /**
     * Modifica (o establece) {@link #caracterRelleno}<br/>
     * @param nuevoValor Nuevo valor para {@link #caracterRelleno}
     */
    public void setCaracterRelleno(String nuevoValor) {
        caracterRelleno = nuevoValor;
        // Only the first character is kept, so "ab" is stored as "a".
        if (caracterRelleno != null && caracterRelleno.length() > 1) 
            caracterRelleno = caracterRelleno.substring(0,1);
    }
    
    /**
     * Devuelve {@link #posicionesDecimales}<br/>
     * @return {@link #posicionesDecimales}<br/>
     */
    public Integer getPosicionesDecimales() {
        return this.posicionesDecimales;
    }
    
    /**
     * Modifica (o establece) {@link #posicionesDecimales}<br/>
     * @param nuevoValor Nuevo valor para {@link #posicionesDecimales}
     */
    public void setPosicionesDecimales(Integer nuevoValor) {
        posicionesDecimales = nuevoValor;
    }
    
    /**
     * Devuelve {@link #codigoDominio}<br/>
     * @return {@link #codigoDominio}<br/>
     */
    public String getCodigoDominio() {
        return this.codigoDominio;
    }
    
    /**
     * Modifica (o establece) {@link #codigoDominio}<br/>
     * @param nuevoValor Nuevo valor para {@link #codigoDominio}
     */
    public void setCodigoDominio(String nuevoValor) {
        codigoDominio = nuevoValor;
        // Capped at 32 characters.
        if (codigoDominio != null && codigoDominio.length() > 32) 
            codigoDominio = codigoDominio.substring(0,32);
    }
    
    /**
     * Devuelve {@link #separadorDecimales}<br/>
     * @return {@link #separadorDecimales}<br/>
     */
    public String getSeparadorDecimales() {
        return this.separadorDecimales;
    }
    
    /**
     * Modifica (o establece) {@link #separadorDecimales}<br/>
     * @param nuevoValor Nuevo valor para {@link #separadorDecimales}
     */
    public void setSeparadorDecimales(String nuevoValor) {
        separadorDecimales = nuevoValor;
        // Only the first character is kept, as with caracterRelleno.
        if (separadorDecimales != null && separadorDecimales.length() > 1) 
            separadorDecimales = separadorDecimales.substring(0,1);
    }
    
    /**
     * Devuelve {@link #patron}<br/>
     * @return {@link #patron}<br/>
     */
    public String getPatron() {
        return this.patron;
    }
    
    /**
     * Modifica (o establece) {@link #patron}<br/>
     * @param nuevoValor Nuevo valor para {@link #patron}
     */
    public void setPatron(String nuevoValor) {
        patron = nuevoValor;
        // Capped at 32 characters; a longer pattern is stored cut, so it may not match what the
        // caller passed.
        if (patron != null && patron.length() > 32) 
            patron = patron.substring(0,32);
    }
    
    /**
     * Referencia a la entidad [DominioCampo]<br/>
     * Devuelve {@link #dominioCampo}<br/>
     * @return {@link #dominioCampo}<br/>
     */
    public DominioCampoDTO getDominioCampo() {
        return this.dominioCampo;
    }
    
    /**
     * Modifica (o establece) {@link #dominioCampo}<br/>
     * @param nuevoValor Nuevo valor para {@link #dominioCampo}
     */
    public void setDominioCampo(DominioCampoDTO nuevoValor) {
        dominioCampo = nuevoValor;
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
