/* Stand-in for the framework's sequence gestor (the maker's library is not available): the next value of a database sequence. */
package ec.com.smx.framework.gestor;

import ec.com.smx.framework.exception.FrameworkException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class SequenceDataBaseGestor implements ISequenceDataBaseGestor {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public Long getSequenceValue(String esquema, String secuencia) throws FrameworkException {
		try {
			return jdbcTemplate.queryForObject("SELECT NEXT VALUE FOR " + esquema + "." + secuencia, Long.class);
		} catch (Exception e) {
			throw new FrameworkException("Error al obtener la secuencia " + secuencia, e);
		}
	}
}
