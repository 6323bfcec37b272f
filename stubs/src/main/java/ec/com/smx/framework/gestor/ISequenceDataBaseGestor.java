/* Stand-in for the framework's ISequenceDataBaseGestor (the maker's library is not available). */
package ec.com.smx.framework.gestor;

import ec.com.smx.framework.exception.FrameworkException;

public interface ISequenceDataBaseGestor {

	Long getSequenceValue(String esquema, String secuencia) throws FrameworkException;
}
