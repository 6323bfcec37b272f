/* Stand-in for the framework's EnvironmentUtil (the maker's library is not available): the environment is the
 * system property ec.com.smx.framework.ambiente (CONSOLA, DESARROLLO, PRUEBAS or PRODUCCION), DESARROLLO by default. */
package ec.com.smx.framework.common.util;

public class EnvironmentUtil {

	public static String getCurrentEnvironment() {
		return System.getProperty("ec.com.smx.framework.ambiente", "DESARROLLO");
	}
}
