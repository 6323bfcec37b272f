/*
 * Checks that running the factory's main adds exactly two RECEPCION rows for the queried system,
 * company and format, each in state REG, registered by FRM0, and with a code that starts with the
 * JulianDay string for the current date.
 */
package ec.com.smx.generadorexportacion.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ec.com.smx.framework.common.util.JulianDay;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class GeneradorExportacionFactoryTest {

	private static final String CONSULTA = "SELECT CODIGORECEPCION, ESTADORECEPCION, USUARIOREGISTRO FROM RECEPCION WHERE CODIGOSISTEMA = 'B2B' AND CODIGOCOMPANIA = 1 AND CODIGOFORMATO = 'CREPEDORCOM' ORDER BY CODIGORECEPCION";

	@Test
	public void mainAbreDosRecepciones() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) GeneradorExportacionFactory.getBean("dataSource"));
		int antes = jdbc.queryForList(CONSULTA).size();

		GeneradorExportacionFactory.main(new String[0]);

		List<Map<String, Object>> filas = jdbc.queryForList(CONSULTA);
		assertEquals(antes + 2, filas.size());
		String fechaJuliana = new JulianDay(new Date()).getGregorianToJulian();
		// New rows are taken as the tail of the list ordered by CODIGORECEPCION, which holds only
		// while their codes sort after the existing ones.
		for (Map<String, Object> fila : filas.subList(antes, filas.size())) {
			assertTrue(fila.get("CODIGORECEPCION").toString().startsWith(fechaJuliana));
			assertEquals("REG", fila.get("ESTADORECEPCION"));
			assertEquals("FRM0", fila.get("USUARIOREGISTRO"));
		}
	}
}
