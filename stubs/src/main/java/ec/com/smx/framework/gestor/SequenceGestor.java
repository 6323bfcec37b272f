/* Stand-in for the framework's sequence gestor (the maker's library is not available): the next value of a database sequence. */
package ec.com.smx.framework.gestor;

import ec.com.smx.framework.exception.FrameworkException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class SequenceGestor implements ISequenceGestor {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public String getSequenceValue(String secuencia) throws FrameworkException {
		try {
			return String.valueOf(jdbcTemplate.queryForObject("SELECT NEXT VALUE FOR " + secuencia, Long.class));
		} catch (Exception e) {
			throw new FrameworkException("Error al obtener la secuencia " + secuencia, e);
		}
	}
}
