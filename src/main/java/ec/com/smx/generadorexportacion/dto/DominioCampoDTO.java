package ec.com.smx.generadorexportacion.dto;

import ec.com.smx.generadorexportacion.dto.id.DominioCampoID;

import java.io.Serializable;

/**
 * Field settings referenced from CampoFormatoDTO through getDominioCampo. The length caps match
 * the same-named fields there, except nombreDominio, which allows 48.
 */
public class DominioCampoDTO implements Serializable {
    private static final long serialVersionUID = -1541634468066734874L;
    
    /**
     * Created with the object so getId returns a key on a new instance until setId(null) is
     * called.
     */
    private DominioCampoID id = new DominioCampoID();
    private String nombreDominio;
    private String tipoDato;
    private Integer longitud;
    private String alineacion;
    /**
     * May be null; unboxing a null Boolean or Integer from this class throws NullPointerException.
     */
    private Boolean esContador;
    private String valorDefecto;
    private String caracterRelleno;
    private Integer posicionesDecimales;
    private String separadorDecimales;
    private String patron;
    
    /**
     * Devuelve {@link #id}<br/>
     * @return {@link #id}<br/>
     */
    public DominioCampoID getId() {
        return this.id;
    }
    
    /**
     * Modifica (o establece) {@link #id}<br/>
     * @param nuevoValor Nuevo valor para {@link #id}
     */
    public void setId(DominioCampoID nuevoValor) {
        id = nuevoValor;
    }
    
    /**
     * Devuelve {@link #nombreDominio}<br/>
     * @return {@link #nombreDominio}<br/>
     */
    public String getNombreDominio() {
        return this.nombreDominio;
    }
    
    /**
     * Modifica (o establece) {@link #nombreDominio}<br/>
     * @param nuevoValor Nuevo valor para {@link #nombreDominio}
     */
    public void setNombreDominio(String nuevoValor) {
        nombreDominio = nuevoValor;
        // Keeps the first 48 characters. A 50-character name loses its last 2.
        if (nombreDominio != null && nombreDominio.length() > 48) 
            nombreDominio = nombreDominio.substring(0,48);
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
        // Capped at 10 characters.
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
        // Capped at 3 characters.
        if (alineacion != null && alineacion.length() > 3) 
            alineacion = alineacion.substring(0,3);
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
        // Only the first character is kept, so "xy" is stored as "x".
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
        // Only the first character is kept.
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
        // Capped at 32 characters; the cut pattern is what later readers get.
        if (patron != null && patron.length() > 32) 
            patron = patron.substring(0,32);
    }


}
