/* Stand-in for the framework's ColeccionesUtil (the maker's library is not available). */
package ec.com.smx.framework.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ColeccionesUtil {

	/**
	 * Ordena la coleccion por su orden natural: ascendente con orden 1, descendente con otro valor.
	 */
	public static Collection sort(Collection coleccion, int orden) {
		List lista = new ArrayList(coleccion);
		Collections.sort(lista);
		if (orden != 1) {
			Collections.reverse(lista);
		}
		return lista;
	}
}
