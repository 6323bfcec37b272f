/* Stand-in for the framework's ISequenceGestor (the maker's library is not available). */
package ec.com.smx.framework.gestor;

import ec.com.smx.framework.exception.FrameworkException;

public interface ISequenceGestor {

	String getSequenceValue(String secuencia) throws FrameworkException;
}
