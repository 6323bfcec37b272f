/* Stand-in for the framework's JulianDay (the maker's library is not available): the JD Edwards date CYYDDD. */
package ec.com.smx.framework.common.util;

import java.util.Calendar;
import java.util.Date;

public class JulianDay {

	private final Calendar calendario = Calendar.getInstance();

	public JulianDay(Date fecha) {
		calendario.setTime(fecha);
	}

	public String getGregorianToJulian() {
		int anio = calendario.get(Calendar.YEAR) - 1900;
		return String.valueOf(anio / 100) + String.format("%02d%03d", anio % 100, calendario.get(Calendar.DAY_OF_YEAR));
	}
}
