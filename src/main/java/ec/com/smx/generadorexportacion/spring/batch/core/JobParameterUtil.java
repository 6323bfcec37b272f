/*
 * Decodes a CodificacionUtil-encoded String, such as an ExtendedJobParameter value, typed only as
 * Serializable because no concrete class is known here.
 */
package ec.com.smx.generadorexportacion.spring.batch.core;

import ec.com.kruger.encriptacion.util.CodificacionUtil;

import java.io.Serializable;

public class JobParameterUtil {

    public Serializable toObject(String encodedObject) {
        return CodificacionUtil.getInstancia().decodificarStringAObjeto(encodedObject,
                                                                        Serializable.class);
    }

}
