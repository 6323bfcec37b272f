package ec.com.smx.generadorexportacion.gestor.batch.reader;

import java.util.Collection;

/**
 * Contrato generico para procesos batch que permite obtener un listado de objetos (DTOs).
 *
 * @param <T> objeto (DTO).
 */
public interface IBatchEntidad<T> {
	
	/**
     * Retorna una coleccion de objetos (DTOs).
     *
     * @return coleccion de objetos (DTOs).
     */
    public Collection<T> obtenerListaObjetos();
    
}
