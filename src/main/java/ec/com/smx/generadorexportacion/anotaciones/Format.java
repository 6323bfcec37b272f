package ec.com.smx.generadorexportacion.anotaciones;

import ec.com.smx.generadorexportacion.util.TransformerInterceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotación utilizada para indicar el formato que van a tener los campos de una clase para exportar un archivo.
 */
@Target(value = {ElementType.METHOD, ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Format {

    public String formatDate() default "yyyyMMdd";
    public String fillCharacter() default "0";
    public Location locationCharacter() default Location.LEFT;
    public int numberDecimals() default 2;
    public String formatoDecimals() default "";
    public boolean removefillCharacter() default true;
    // Annotation members cannot default to null, so the TransformerInterceptor type itself is the
    // default value here.
    public Class <? extends TransformerInterceptor> transformerInterceptor() default TransformerInterceptor.class;

    // Values for locationCharacter, whose default is LEFT.
    enum Location {
        LEFT, RIGHT
    }
}
