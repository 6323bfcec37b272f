package ec.com.smx.generadorexportacion.anotaciones;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Anotación utilizada para indicar las clases que se les aplican formatos.
 */
@Target(value = {ElementType.TYPE, ElementType.PACKAGE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface FormatClass {
    // Annotation members cannot be null, so SearchDTO.class is the default when no other parent
    // class is given.
    public Class<?> parentExcluded() default SearchDTO.class;
}
