/* Stand-in for the framework's sequence gestors (the maker's library is not available): the next value of a database sequence. */
package ec.com.smx.framework.gestor;

import ec.com.smx.framework.exception.FrameworkException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class SequenceDataBaseGestor implements ISequenceDataBaseGestor, ISequenceGestor {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public Long getSequenceValue(String esquema, String secuencia) throws FrameworkException {
		return siguienteValor(esquema + "." + secuencia);
	}

	@Override
	public String getSequenceValue(String secuencia) throws FrameworkException {
		return String.valueOf(siguienteValor(secuencia));
	}

	private Long siguienteValor(String secuencia) throws FrameworkException {
		try {
			return jdbcTemplate.queryForObject("SELECT NEXT VALUE FOR " + secuencia, Long.class);
		} catch (Exception e) {
			throw new FrameworkException("Error al obtener la secuencia " + secuencia, e);
		}
	}
}
