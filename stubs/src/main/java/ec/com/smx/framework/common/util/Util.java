/* Stand-in for the framework's Util (the maker's library is not available). */
package ec.com.smx.framework.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Util {

	public static Double roundDoubleMath(Double valor, Integer decimales) {
		return BigDecimal.valueOf(valor).setScale(decimales, RoundingMode.HALF_UP).doubleValue();
	}
}
