package ec.com.smx.generadorexportacion.gestor.batch;

import ec.com.smx.framework.exception.FrameworkException;

import java.util.Map;

import org.springframework.batch.core.Job;

/**
 * Contrato del Gestor que permite la lanzar un Batch por parametros.
 *
 */
public interface IBatchUtilGestor {
	
	 /**
     * Permite generar los archivos planos de forma configurable.
     *
     * @param generarArchivoJob trabajo a lanzar.
     * @param parametros        lista de parametros.
     * @throws FrameworkException error al ejecutar el trabajo.
     */
    public void generarArchivoPlanoConfigurable(Job generarArchivoJob, Map<String, String> parametros)
    		throws FrameworkException;
    
    /**
     * Metodo que ejecuta un JOB
     * @param generarArchivoJob
     * @param parametros
     * @throws FrameworkException
     */
    public void ejecutarJob(Job generarArchivoJob, Map<String, Object> parametros)
        		throws FrameworkException;

}
