/*
 * Loads one message bundle in the static initializer, picking its locale from the current
 * environment name, and reads strings and integers from it.
 */
package ec.com.smx.generadorexportacion.recurso;

import ec.com.smx.framework.common.util.EnvironmentUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public class GeneradorExportacionMessages {
	private static final String BUNDLE_LOC = "ec.com.smx.generadorexportacion.recurso.generadorexportacionmessages";
    private static ResourceBundle bundle = null;

	static {
		String env = EnvironmentUtil.getCurrentEnvironment();
        String loc = "";
        // Each of the four known environment names maps to a short locale code. Any other name
        // leaves loc empty.
        if (env.equals("CONSOLA")){
            loc = "con";
        }else if(env.equals("DESARROLLO")){
            loc = "des";
        }else if(env.equals("PRUEBAS")){
            loc = "pru";
        }else if(env.equals("PRODUCCION")){
            loc = "pro";
        }
		bundle = ResourceBundle.getBundle(BUNDLE_LOC, new Locale(loc));
	}
    /**
     * Returns the key itself when the lookup fails, so a missing message shows its key instead of
     * raising an error.
     */
    public static String getString(String key) {       
        try {
        	return bundle.getString(key);
        } catch (Exception e) {
        	return key;
        }
    }
    /**
     * Yields 0 when the value is missing or is not a base-10 integer. For example, an absent key
     * comes back as the key text, which fails to parse, so the result is 0.
     */
    public static int getInt(String key) {
    	String valorString = getString(key);
        int result = 0;
        try {
        	result = Integer.parseInt(valorString, 10);
        } catch (Exception e) {
        }        
        return result;
    }
}
