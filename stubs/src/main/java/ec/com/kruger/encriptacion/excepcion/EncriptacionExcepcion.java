/* Stand-in for the cipher library's EncriptacionExcepcion (the maker's library is not available). */
package ec.com.kruger.encriptacion.excepcion;

public class EncriptacionExcepcion extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EncriptacionExcepcion(Throwable causa) {
		super(causa);
	}
}
