/* Stand-in for the framework's LogFramework (the maker's library is not available): an slf4j logger. */
package ec.com.smx.framework.common.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFramework {

	private static final Logger LOGGER = LoggerFactory.getLogger("ec.com.smx.framework");

	public static Logger getLogger() {
		return LOGGER;
	}
}
