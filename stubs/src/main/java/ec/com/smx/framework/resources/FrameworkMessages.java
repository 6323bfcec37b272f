/* Stand-in for the framework's FrameworkMessages (the maker's library is not available): reads frameworkmessages.properties in stubs/. */
package ec.com.smx.framework.resources;

import java.util.ResourceBundle;

public class FrameworkMessages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("ec.com.smx.framework.resources.frameworkmessages");

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (Exception e) {
			return key;
		}
	}
}
