/*
 * Wraps any Serializable as a Spring Batch job parameter whose value is the String produced by
 * CodificacionUtil. It also keeps the object's runtime class, so getObject can decode that String
 * back to the same type.
 */
package ec.com.smx.generadorexportacion.spring.batch.core;

import ec.com.kruger.encriptacion.excepcion.EncriptacionExcepcion;
import ec.com.kruger.encriptacion.util.CodificacionUtil;

import java.io.Serializable;

import org.springframework.batch.core.JobParameter;

public class ExtendedJobParameter extends JobParameter {

    /**
     * @see Serializable
     */
    private static final long               serialVersionUID    = 1L;

    /**
     * Runtime class of the wrapped object, which getObject hands to the decoder.
     */
    private Class<? extends Serializable>   parameterCLass;

    public ExtendedJobParameter(Serializable parameter) throws EncriptacionExcepcion {
        super(CodificacionUtil.getInstancia().codificarObjetoAString(parameter));
        this.parameterCLass = parameter.getClass();
    }

    public Object getObject() {
        return CodificacionUtil.getInstancia().decodificarStringAObjeto((String) getValue(),
                                                                        parameterCLass);
    }

}
