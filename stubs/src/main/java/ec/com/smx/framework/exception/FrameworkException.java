/* Stand-in for the framework's FrameworkException (the maker's library is not available). */
package ec.com.smx.framework.exception;

public class FrameworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public FrameworkException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}
}
