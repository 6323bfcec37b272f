/*
 * Stores and reads export and reception data. Plain create, find, update and delete calls go to
 * injected Hibernate helpers. One query builds native SQL from a format's field list. The other
 * methods write external tables through JDBC, using statements assembled from field lists. The
 * multi-level insert methods choose a branch by comparing the table name with names held in the
 * datosClave map, and pass results between calls through that map and the updOrCrt field, so a
 * header must be written before its details and totals. Each insert is recorded as a DELETE entry,
 * and eliminarPedidosError can replay those entries in reverse.
 */
package ec.com.smx.generadorexportacion.persistencia;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.ParametroEnvioDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.dto.id.RecepcionID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.hibernate.CampoFormatoH;
import ec.com.smx.generadorexportacion.hibernate.DetalleRecepcionH;
import ec.com.smx.generadorexportacion.hibernate.DominioCampoH;
import ec.com.smx.generadorexportacion.hibernate.EnvioH;
import ec.com.smx.generadorexportacion.hibernate.FormatoH;
import ec.com.smx.generadorexportacion.hibernate.ParametroEnvioH;
import ec.com.smx.generadorexportacion.hibernate.ParametroFormatoH;
import ec.com.smx.generadorexportacion.hibernate.RecepcionH;
import ec.com.smx.generadorexportacion.migracion.dto.CampoDTO;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.Type;

public class ManejoArchivoPImpl implements ManejoArchivoP {

	/**
	 * Hibernate helpers injected through the setters below. Every delegating method uses its
	 * helper directly, with no null check, so each helper must be set before its methods are
	 * called.
	 */
	private EnvioH envio;
	private CampoFormatoH campoFormato;
	private DominioCampoH dominioCampo;
	private FormatoH formato;
	private ParametroEnvioH parametroEnvio;
	private ParametroFormatoH parametroFormato;
	private RecepcionH recepcion;
	private DetalleRecepcionH detalleRecepcion;
	/**
	 * Flag that tells insertarRegistro3Niveles whether the current header or detail already
	 * exists. The header branch sets it when a lookup finds the order, and the detail branch sets
	 * it when the detail row exists. The N3 and N4 branches read it without resetting it, so they
	 * inherit whatever the last header or detail call left. The flag is shared by all calls on
	 * this instance.
	 */
	private Boolean updOrCrt = Boolean.FALSE;

	public DetalleRecepcionH getDetalleRecepcion() {
		return detalleRecepcion;
	}

	public void setDetalleRecepcion(DetalleRecepcionH detalleRecepcion) {
		this.detalleRecepcion = detalleRecepcion;
	}

	public RecepcionH getRecepcion() {
		return recepcion;
	}

	public void setRecepcion(RecepcionH recepcion) {
		this.recepcion = recepcion;
	}

	/**
	 * @return the campoFormato
	 */
	public CampoFormatoH getCampoFormato() {
		return campoFormato;
	}

	/**
	 * @param campoFormato
	 *            the campoFormato to set
	 */
	public void setCampoFormato(CampoFormatoH campoFormato) {
		this.campoFormato = campoFormato;
	}

	/**
	 * @return the dominioCampo
	 */
	public DominioCampoH getDominioCampo() {
		return dominioCampo;
	}

	/**
	 * @param dominioCampo
	 *            the dominioCampo to set
	 */
	public void setDominioCampo(DominioCampoH dominioCampo) {
		this.dominioCampo = dominioCampo;
	}

	/**
	 * @return the formato
	 */
	public FormatoH getFormato() {
		return formato;
	}

	/**
	 * @param formato
	 *            the formato to set
	 */
	public void setFormato(FormatoH formato) {
		this.formato = formato;
	}

	/**
	 * @return the parametroEnvio
	 */
	public ParametroEnvioH getParametroEnvio() {
		return parametroEnvio;
	}

	/**
	 * @param parametroEnvio
	 *            the parametroEnvio to set
	 */
	public void setParametroEnvio(ParametroEnvioH parametroEnvio) {
		this.parametroEnvio = parametroEnvio;
	}

	/**
	 * @return the parametroFormato
	 */
	public ParametroFormatoH getParametroFormato() {
		return parametroFormato;
	}

	/**
	 * @param parametroFormato
	 *            the parametroFormato to set
	 */
	public void setParametroFormato(ParametroFormatoH parametroFormato) {
		this.parametroFormato = parametroFormato;
	}

	/**
	 * @return the envio
	 */
	public EnvioH getEnvio() {
		return envio;
	}

	/**
	 * @param envio
	 *            the envio to set
	 */
	public void setEnvio(EnvioH envio) {
		this.envio = envio;
	}

	@Override
	public void createEnvio(EnvioDTO envioDTO) throws GeneradorExportacionException {
		getEnvio().create(envioDTO);
	}

	@Override
	public EnvioDTO findEnvioById(EnvioID id) throws GeneradorExportacionException {
		return (EnvioDTO) getEnvio().findObjectById(id);
	}

	@Override
	public void actualizarEnvio(EnvioDTO envio) throws GeneradorExportacionException {
		getEnvio().update(envio);
	}

	@Override
	public Collection findCamposArchivoByFormato(String tipoEstructura, FormatoID id)
			throws GeneradorExportacionException {
		return getCampoFormato().findByFormato(tipoEstructura, id);
	}

	@Override
	public Collection findOrm(String query, Object[] parametros) throws GeneradorExportacionException {
		// No Hibernate types are supplied for the positional parameters; an empty array is passed
		// alongside them to the format helper.
		Type t[] = new Type[] {};
		return formato.findObjets(query, parametros, t);
	}

	@Override
	public Object findObjectById(String nombreClase, Serializable id) {
		// Goes through the format helper's HibernateTemplate, so it loads any mapped entity by
		// entity name, not only formats. HibernateTemplate.get returns null when no row has that
		// id.
		return formato.getHibernateTemplate().get(nombreClase, id);
	}

	@Override
	public Object findObjectById(Class clase, Serializable id) {
		// Same lookup, keyed by the entity class instead of its name.
		return formato.getHibernateTemplate().get(clase, id);
	}

	@Override
	public Collection findParametrosByFormato(FormatoDTO formato) throws GeneradorExportacionException {
		// The parameter shadows the formato field; the call goes to the parametroFormato helper
		// with the DTO that was passed in.
		return parametroFormato.findByFormato(formato);
	}

	@Override
	public void createParametroEnvio(ParametroEnvioDTO parametroEnvio) throws GeneradorExportacionException {
		this.parametroEnvio.create(parametroEnvio);
	}

	/**
	 * Reads the rows an envío should export. It loads the envío and its format, builds a native
	 * SQL select over the format's view from its field list, maps each row onto an instance of the
	 * class named by the format, and binds the entries of map as named parameters. Example: fields
	 * CODIGO/codigo and NOMBRE/nombre over view V give 'select  a.CODIGO as {a.codigo} , a.NOMBRE
	 * as {a.nombre}  from V a '. Any failure, including a missing envío or an unknown class,
	 * reaches the caller as GeneradorExportacionException.
	 */
	@Override
	public Collection findObjetosConsulta(EnvioID id, Map map) throws GeneradorExportacionException {
		Session sesion = null;
		try {
			EnvioDTO envio = (EnvioDTO) this.envio.findObjectById(id);
			FormatoDTO formato = envio.getFormato();
			String alias = "a";
			// The class must be loadable by name and mapped in Hibernate, because addEntity below
			// turns each row into an instance of it.
			Class clase = Class.forName(formato.getNombreClase());

			// Obteniendo lista de campos en arreglo de la clase
			Collection listaCamposFormato = this.campoFormato.findByFormato(formato);

			// Iniciando armado de sentencia
			String querySQL = "select ";
			{
				Iterator iter = listaCamposFormato.iterator();
				while (iter.hasNext()) {
					CampoFormatoDTO campo = (CampoFormatoDTO) iter.next();

					// Omitir si es campo contador
					if (campo.getEsContador() != null && campo.getEsContador()) {
						continue;
					}

					// A comma goes before every column except the first; the first is detected by
					// the text still being exactly the initial 'select '.
					if (!querySQL.equals("select "))
						querySQL += ",";
					// The {alias.property} form is Hibernate's placeholder syntax; it lets
					// addEntity match each column to a property of the mapped class.
					querySQL += " " + alias + "." + campo.getNombreCampo() + " as {" + alias + "."
							+ campo.getNombrePropiedad() + "} ";

				}
			}
			querySQL += " from " + formato.getNombreVista() + " " + alias + " ";
			// The condition is appended verbatim. Any named parameters in it are filled from the
			// map further down; an empty condition adds no WHERE.
			if (formato.getCondicionConsulta() != null && !formato.getCondicionConsulta().equals("")) {
				String condicion = formato.getCondicionConsulta();
				querySQL += " WHERE " + condicion;
			}

			// A separate session is opened from the session factory. The finally block closes it
			// whether or not the query succeeds.
			sesion = this.envio.getHibernateTemplate().getSessionFactory().openSession();
			SQLQuery consultaSQL = sesion.createSQLQuery(querySQL);
			consultaSQL.addEntity(alias, clase);

			// Armando parametros
			{
				// Every map entry is bound by name, so each key is expected to appear as a named
				// parameter in the condition. An empty map binds nothing.
				Iterator liParams = map.entrySet().iterator();
				while (liParams.hasNext()) {
					Map.Entry entrada = (Map.Entry) liParams.next();
					String clave = (String) entrada.getKey();
					Object valor = entrada.getValue();
					consultaSQL.setParameter(clave, valor);
				}
			}
			// The list holds instances of the format's class and is read while the session is
			// still open.
			return consultaSQL.list();

		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception e) {
			throw new GeneradorExportacionException(e);
		} finally {
			if (sesion != null) {
				sesion.close();
			}
		}
	}

	@Override
	public void createRecepcion(RecepcionDTO recepcion) throws GeneradorExportacionException {
		this.recepcion.create(recepcion);
	}

	@Override
	public RecepcionDTO findRecepcionById(RecepcionID id) throws GeneradorExportacionException {
		return (RecepcionDTO) this.recepcion.findObjectById(id);
	}

	@Override
	public void updateRecepcion(RecepcionDTO recepcion) throws GeneradorExportacionException {
		this.recepcion.update(recepcion);
	}

	@Override
	public void createDetalleRecepcion(DetalleRecepcionDTO registro) throws GeneradorExportacionException {
		this.detalleRecepcion.create(registro);
	}

	@Override
	public void updateDetalleRecepcion(DetalleRecepcionDTO registro) throws GeneradorExportacionException {
		this.detalleRecepcion.update(registro);
	}

	@Override
	public void eliminarDetallesRecepcionMigrados(RecepcionDTO recepcionDTO) throws GeneradorExportacionException {
		this.detalleRecepcion.eliminarDetallesRecepcionMigrados(recepcionDTO);
	}

	@Override
	public void actualizarFormato(FormatoDTO formato) throws GeneradorExportacionException {
		this.formato.update(formato);
	}

	/**
	 * Updates one row of nombreTabla. The keys of hashMapRegistro become the SET columns and those
	 * of hashMapRegistroId the WHERE columns, each with one placeholder, and the values are bound
	 * in the same key-set order. Example: {NOMBRE} and {CODIGO} on table T give 'UPDATE T SET
	 * NOMBRE = ?  WHERE CODIGO = ? '. A statement that updates no row is treated like any other
	 * failure: it is logged and reported as GeneradorExportacionException.
	 */
	@Override
	public void actualizarRegistro(String nombreTabla, HashMap<CampoFormatoDTO, Object> hashMapRegistro,
			HashMap<CampoFormatoDTO, Object> hashMapRegistroId, Connection conexion)
			throws GeneradorExportacionException {

		PreparedStatement statement = null;
		String query = null;// Parte de la consulta en formato string
		// Sección de la sentencia SQL
		try {
			try {
				// Commits whatever is pending on the received connection before starting. Any
				// failure here, such as a closed connection or one in auto-commit mode, is
				// ignored.
				conexion.commit();
			} catch (Exception ignore) {
			}
			String listaClausulaModificada = "";
			String listaClausulaWhere = "";

			// Preparando lista de campos
			{
				// The key set is iterated twice, once for the text and once for binding. Columns
				// and values stay aligned because an unchanged HashMap yields the same order each
				// time, so the maps must not change while this runs.
				Iterator<CampoFormatoDTO> iter = hashMapRegistro.keySet().iterator();
				while (iter.hasNext()) {
					CampoFormatoDTO campo = iter.next();
					if (!listaClausulaModificada.equals("")) {
						listaClausulaModificada += ",";
					}
					listaClausulaModificada += "" + campo.getNombreCampo() + " = ? ";
				}
			}

			// Preparando clausula WHERE
			{
				Iterator<CampoFormatoDTO> iter = hashMapRegistroId.keySet().iterator();
				while (iter.hasNext()) {
					CampoFormatoDTO campo = iter.next();
					// Key columns are joined with AND, so every key must match for the row to be
					// updated.
					if (!listaClausulaWhere.equals("")) {
						listaClausulaWhere += " AND ";
					}
					listaClausulaWhere += "" + campo.getNombreCampo() + " = ? ";
				}
			}

			query = "UPDATE " + nombreTabla + " SET " + listaClausulaModificada + " WHERE " + listaClausulaWhere + "";

			// Create Sentencia
			conexion = this.getCampoFormato().getConexion();
			statement = conexion.prepareStatement(query);

			// The counter is shared by both binding loops, so the key values continue numbering
			// after the SET values, matching their place in the text.
			int i = 1;
			// Armar parametros en función del dato normalizado
			{
				Iterator<CampoFormatoDTO> iter = hashMapRegistro.keySet().iterator();
				while (iter.hasNext()) {
					CampoFormatoDTO campo = iter.next();
					Object datoCampo = hashMapRegistro.get(campo);

					// Nulls are bound as VARCHAR nulls. The java.sql date types are tested before
					// java.util.Date because they extend it; a plain java.util.Date is sent as a
					// Timestamp with the same milliseconds.
					if (datoCampo == null) {
						statement.setNull(i, java.sql.Types.VARCHAR);
					} else if (datoCampo instanceof java.sql.Date) {
						statement.setDate(i, (java.sql.Date) datoCampo);
					} else if (datoCampo instanceof java.sql.Time) {
						statement.setTime(i, (java.sql.Time) datoCampo);
					} else if (datoCampo instanceof java.sql.Timestamp) {
						statement.setTimestamp(i, (java.sql.Timestamp) datoCampo);
					} else if (datoCampo instanceof java.util.Date) {
						statement.setTimestamp(i, new Timestamp(((java.util.Date) datoCampo).getTime()));
					} else if (datoCampo instanceof Double) {
						statement.setDouble(i, (Double) datoCampo);
					} else if (datoCampo instanceof Boolean) {
						statement.setBoolean(i, (Boolean) datoCampo);
					} else if (datoCampo instanceof Long) {
						statement.setLong(i, (Long) datoCampo);
					} else if (datoCampo instanceof Integer) {
						statement.setInt(i, (Integer) datoCampo);
					} else if (datoCampo instanceof BigDecimal) {
						statement.setBigDecimal(i, (BigDecimal) datoCampo);
					} else { // Tratar como cadena
						// Any other type is sent as its toString text. A failure here is logged
						// with its position and rethrown, which aborts the update.
						try {
							statement.setString(i, datoCampo.toString());
						} catch (Exception e) {
							LogFramework.getLogger().info("*****No pudo setear campo " + i + " en " + query);
							throw e;
						}
					}
					i++;
				}// WHILE

			}

			// Armar parametros en función del dato normalizado
			{
				// Key values are bound with the same type mapping as the SET values.
				Iterator<CampoFormatoDTO> iter = hashMapRegistroId.keySet().iterator();
				while (iter.hasNext()) {
					CampoFormatoDTO campo = iter.next();
					Object datoCampo = hashMapRegistroId.get(campo);
					if (datoCampo != null) {
						if (datoCampo instanceof java.sql.Date) {
							statement.setDate(i, (java.sql.Date) datoCampo);
						} else if (datoCampo instanceof java.sql.Time) {
							statement.setTime(i, (java.sql.Time) datoCampo);
						} else if (datoCampo instanceof java.sql.Timestamp) {
							statement.setTimestamp(i, (java.sql.Timestamp) datoCampo);
						} else if (datoCampo instanceof java.util.Date) {
							statement.setTimestamp(i, new Timestamp(((java.util.Date) datoCampo).getTime()));
						} else if (datoCampo instanceof Double) {
							statement.setDouble(i, (Double) datoCampo);
						} else if (datoCampo instanceof Boolean) {
							statement.setBoolean(i, (Boolean) datoCampo);
						} else if (datoCampo instanceof Long) {
							statement.setLong(i, (Long) datoCampo);
						} else if (datoCampo instanceof Integer) {
							statement.setInt(i, (Integer) datoCampo);
						} else if (datoCampo instanceof BigDecimal) {
							statement.setBigDecimal(i, (BigDecimal) datoCampo);
						} else { // Tratar como cadena
							statement.setString(i, datoCampo.toString());
						}
						i++;
					}
				}// WHILE
			}

			int estadoEjecucion = statement.executeUpdate();
			// An update that matches no row is treated as an error. The exception is caught by the
			// outer handler, logged with the statement and both maps, and wrapped again.
			if (estadoEjecucion == 0) {
				throw new GeneradorExportacionException(
						"Error al actualizar " + query + " con datos: " + hashMapRegistro + "" + hashMapRegistroId);
			}
			try {
				// Once the row is updated, a failed commit is only logged, so the caller still
				// sees success.
				conexion.commit();// Consolidar
			} catch (Exception e) {
				LogFramework.getLogger().error("Error", e);
			}// No tirar excepcion

		} catch (Exception e) {
			LogFramework.getLogger().error("Error al actualizar " + query + " con datos: " + hashMapRegistro + ""
					+ hashMapRegistroId);
			throw new GeneradorExportacionException(e);
		} finally {
			// Closes the statement and the helper connection; errors on close are logged, not
			// rethrown.
			if (statement != null) {
				try {
					statement.close();
					conexion.close();
				} catch (SQLException e) {
					LogFramework.getLogger().error("Error", e);
				}
			}
		}

	}

	@Override
	public void createCampoFormato(CampoFormatoDTO campo) throws GeneradorExportacionException {
		this.campoFormato.create(campo);
	}

	@Override
	public void createFormato(FormatoDTO formato) throws GeneradorExportacionException {
		this.formato.create(formato);
	}

	@Override
	public void deleteCampoFormato(CampoFormatoDTO campo) throws GeneradorExportacionException {
		this.campoFormato.delete(campo);
	}

	/**
	 * Opens a JDBC connection from the driver, URL, user and password stored in the format,
	 * loading the driver class first so it registers with DriverManager. The connection is
	 * returned in auto-commit mode and belongs to the caller, who must close it. Failures are
	 * logged and rethrown as GeneradorExportacionException carrying only the original message.
	 */
	@Override
	public Connection establecerConexion(FormatoDTO formato) throws GeneradorExportacionException {
		try {
			// Local variables
			String driver = formato.getConexionDriver();
			String url = formato.getConexionUrl();
			String usr = formato.getConexionUsuario();
			String pass = formato.getConexionPassword();
			Class.forName(driver);
			// Obteniendo conexion
			Connection sqlConexion = DriverManager.getConnection(url, usr, pass);
			sqlConexion.setAutoCommit(true);
			return sqlConexion;
		} catch (Exception e) {
			LogFramework.getLogger().error("Error", e);
			throw new GeneradorExportacionException(e.getMessage());
		}
	}

	@Override
	public Collection<CampoFormatoDTO> findCamposArchivoByFormato(FormatoDTO formato)
			throws GeneradorExportacionException {
		// Typed variant of findCamposArchivoByFormato that looks fields up by the format object
		// instead of by structure type and id.
		return this.getCampoFormato().findByFormato(formato);
	}

	@Override
	public FormatoDTO findFormatoById(FormatoID formatoId) throws GeneradorExportacionException {
		return (FormatoDTO) this.formato.findObjectById(formatoId);
	}

	/**
	 * Inserts one row into nombreTabla from a map of field to value. Each key becomes a column
	 * with one placeholder, and values are bound in the same key-set order. Example: keys A and B
	 * on table T give 'INSERT INTO T (A,B) VALUES ( ? , ? )'. A value that cannot be bound is sent
	 * as a null instead of failing the insert. Statement errors and a statement that inserts no
	 * row surface as GeneradorExportacionException.
	 */
	@Override
	public void insertarRegistro(String nombreTabla, HashMap<CampoFormatoDTO, Object> hashMapRegistro,
			Connection conexion) throws GeneradorExportacionException {
		// Se ignora la conexion recibida y se usa la conexion interna
		conexion = this.getCampoFormato().getConexion();

		PreparedStatement statement = null;
		String query = null;
		try {
			try {
				// Pending work on the connection is committed before the insert; a failure is only
				// logged.
				conexion.commit();
			} catch (Exception e) {
				LogFramework.getLogger().error("Error", e);
				LogFramework.getLogger().error("No pudo realizarse acometida " + e.getLocalizedMessage());
			}

			String listaNombresTabla = "";
			String listaNombresIncognita = "";

			// Preparando Listas
			{
				Iterator<CampoFormatoDTO> iter = hashMapRegistro.keySet().iterator();
				while (iter.hasNext()) {
					CampoFormatoDTO campo = iter.next();
					// The first column gets no leading comma. After that, column names and
					// placeholders grow together, so their counts stay equal.
					if (!listaNombresTabla.equals("")) {
						listaNombresTabla += ",";
						listaNombresIncognita += ",";
					}
					listaNombresTabla += "" + campo.getNombreCampo();
					listaNombresIncognita += " ? ";
				}
			}

			query = "INSERT INTO " + nombreTabla + " (" + listaNombresTabla + ") VALUES (" + listaNombresIncognita
					+ ")";
			// Create Sentencia
			statement = conexion.prepareStatement(query);

			// Armar parametros en función del dato normalizado
			{
				Iterator<CampoFormatoDTO> iter = hashMapRegistro.keySet().iterator();
				int i = 1;
				while (iter.hasNext()) {
					CampoFormatoDTO campo = iter.next();
					Object datoCampo = hashMapRegistro.get(campo);
					// Same type mapping as actualizarRegistro, except that a value the driver
					// rejects is logged and sent as a null rather than aborting the insert.
					try {
						if (datoCampo == null) {
							statement.setNull(i, java.sql.Types.VARCHAR);
						} else if (datoCampo instanceof java.sql.Date) {
							statement.setDate(i, (java.sql.Date) datoCampo);
						} else if (datoCampo instanceof java.sql.Time) {
							statement.setTime(i, (java.sql.Time) datoCampo);
						} else if (datoCampo instanceof java.sql.Timestamp) {
							statement.setTimestamp(i, (java.sql.Timestamp) datoCampo);
						} else if (datoCampo instanceof java.util.Date) {
							statement.setTimestamp(i, new Timestamp(((java.util.Date) datoCampo).getTime()));
						} else if (datoCampo instanceof Double) {
							statement.setDouble(i, (Double) datoCampo);
						} else if (datoCampo instanceof Boolean) {
							statement.setBoolean(i, (Boolean) datoCampo);
						} else if (datoCampo instanceof Long) {
							statement.setLong(i, (Long) datoCampo);
						} else if (datoCampo instanceof Integer) {
							statement.setInt(i, (Integer) datoCampo);
						} else if (datoCampo instanceof BigDecimal) {
							statement.setBigDecimal(i, (BigDecimal) datoCampo);
						} else { // Tratar como cadena
							statement.setString(i, datoCampo.toString());
						}
					} catch (Exception e) {
						statement.setNull(i, java.sql.Types.VARCHAR);
						LogFramework.getLogger().info("No se pudo setear campo " + campo.getNombreCampo() + " = "
								+ datoCampo + " :" + e.getLocalizedMessage());
					}
					i++;
				}// WHILE

			}

			int estadoEjecucion = statement.executeUpdate();
			// A statement that inserts no row is treated as an error. It goes through the outer
			// handler, which logs the statement and map before wrapping.
			if (estadoEjecucion == 0) {
				throw new GeneradorExportacionException("Error al insertar " + query + " con datos: " + hashMapRegistro);
			}
			try {
				// After a successful insert, a failed commit is only logged.
				conexion.commit();// Consolidar
			} catch (Exception e) {
				LogFramework.getLogger().error("No pudo realizarse acometida " + e.getLocalizedMessage());
			}// No tirar excepcion

		} catch (Exception e) {
			LogFramework.getLogger().error("Error al insertar " + query + " con datos: " + hashMapRegistro);
			throw new GeneradorExportacionException(e);
		} finally {
			// Closes the statement and the connection obtained at the start; errors on close are
			// logged.
			if (statement != null) {
				try {
					statement.close();
					conexion.close();
				} catch (SQLException e) {
					LogFramework.getLogger().error("Error", e);
				}
			}
		}
	}

	@Override
	public void updateCampoFormato(CampoFormatoDTO campo) throws GeneradorExportacionException {
		this.campoFormato.update(campo);
	}

	/**
	 * Makes sure nombreTabla holds a row whose nombreColumna equals valor. It counts matching rows
	 * and, when there are none, inserts a row that sets only that column. Example: 'X' absent
	 * gives COUNT 0 and one insert; a second call finds COUNT 1 and does nothing. Table and column
	 * names go into the SQL text; only the value is a parameter. Errors are logged with the last
	 * statement text and rethrown.
	 */
	@Override
	public void asegurarEquivalencia(String nombreTabla, String nombreColumna, String valor, Connection sqlConexion)
			throws SQLException {
		String query = "";
		// Select
		query = " SELECT COUNT(*) FROM " + nombreTabla + " WHERE " + nombreColumna + " = ? ";
		// Llenando SQL con el parametro
		PreparedStatement statement = sqlConexion.prepareStatement(query);
		try {
			statement.setString(1, valor);
			ResultSet resultado = statement.executeQuery();
			// COUNT(*) always yields exactly one row, so next() is called without checking its
			// result.
			resultado.next();
			int conteo = resultado.getInt(1);
			resultado.close();
			// The count statement is closed here because the variable is reused for the insert;
			// the finally block closes whichever statement the variable holds last.
			statement.close();

			if (conteo == 0) {
				// Insert
				query = " INSERT INTO " + nombreTabla + " (" + nombreColumna + ") VALUES (?)";
				statement = sqlConexion.prepareStatement(query);
				statement.setString(1, valor);
				statement.executeUpdate();
			}

		} catch (Exception e) {
			LogFramework.getLogger().error("ERROR SQL: " + query);
			LogFramework.getLogger().error("Error", e);
			throw e;
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes one record of a two-level file. A name matching the header table inserts the header
	 * and records its sequence and state in datosClave. A name matching the detail table inserts a
	 * detail tied to that sequence, plus an observation column. Any other name is treated as the
	 * totals record, which updates the header row instead of inserting. datosClave must hold every
	 * configuration key read below, and the header must come first so that valorSecuencialCabecera
	 * and valorEstadoCabecera exist when details and totals run.
	 */
	@Override
	public void insertarRegistro(String nombreTabla, Collection<CampoDTO> elementos, Map<String, Object> datosClave,
			Connection conexion) throws SQLException {

		String campos = " (";
		String valores = " (";
		CampoDTO observacion = new CampoDTO();

		// The collection must be an ArrayList because elements are read by index; other
		// implementations fail this cast.
		ArrayList arrayListElementos = (ArrayList) elementos;
		ArrayList campoIdentificadorLista = new ArrayList();
		ArrayList campoAdicionalesLista = new ArrayList();

		// Only the configured name is uppercased, so nombreTabla has to arrive in upper case to
		// match this branch or the detail branch. Any name that matches neither falls through to
		// the totals branch.
		if (nombreTabla.equals(datosClave.get("cabeceraTablaDestino").toString().toUpperCase())) {
			Object secCabecera = null;
			// Each header clears the detail error flag, so details flagged afterwards refer to
			// this header only.
			datosClave.put("control", new Boolean(false));
			// Only the first character of delimitadorCampos is used as the separator.
			char separador = datosClave.get("delimitadorCampos").toString().charAt(0);
			for (int j = 0; j < arrayListElementos.size(); j++) {
				CampoDTO cabeceraCampoDTO = (CampoDTO) arrayListElementos.get(j);

				// The header's sequence value is remembered in datosClave for the identifier text,
				// the details and the totals update.
				if (cabeceraCampoDTO.getEtiqueta().equals(datosClave.get("campoIdCabecera").toString())) {
					secCabecera = cabeceraCampoDTO.getValor();
					datosClave.put("valorSecuencialCabecera", secCabecera);
				}

				// The identifier field's value is replaced by a composed text. Example:
				// campoIdCabecera SEC with value 15, separator ';' and identifiers PED=100 and
				// LOTE=7 give 'SEC = 15;PED = 100;LOTE = 7'. The sequence field must come before
				// the identifier field in the list; otherwise the text reads 'SEC = null'.
				if (cabeceraCampoDTO.getEtiqueta().equals(datosClave.get("campoIdentificador"))) {
					String campoIdentificador = datosClave.get("campoIdCabecera") + " = " + secCabecera;
					campoIdentificadorLista = (ArrayList) datosClave.get("listaCamposIdentificadores");
					int numeroCampos = campoIdentificadorLista.size();
					for (int i = 0; i < campoIdentificadorLista.size(); i++) {
						CampoDTO identificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);
						campoIdentificador += separador + identificadorDTO.getEtiqueta() + " = "
								+ identificadorDTO.getValor();
						numeroCampos--;
					}

					cabeceraCampoDTO.setValor(campoIdentificador.trim() + "");
				}

				// The header's state label and value are saved in datosClave; the totals branch
				// compares against them later.
				if (cabeceraCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())) {
					datosClave.put("estadoCabecera", cabeceraCampoDTO.getEtiqueta());
					datosClave.put("valorEstadoCabecera", cabeceraCampoDTO.getValor());
				}

				// Every element becomes a column with one placeholder, in list order, so element j
				// is bound at position j + 1.
				campos += cabeceraCampoDTO.getEtiqueta() + ",";
				valores += " ?,";
			}

			// The additional fields from datosClave follow the elements and are bound at the
			// positions after the last element.
			campoAdicionalesLista = (ArrayList) datosClave.get("listaCamposAdicionales");

			if (campoAdicionalesLista.size() > 0) {
				for (int i = 0; i < campoAdicionalesLista.size(); i++) {
					CampoDTO campoAdicionalDTO = (CampoDTO) campoAdicionalesLista.get(i);
					campos += campoAdicionalDTO.getEtiqueta() + ",";
					valores += "?,";
				}
			}

			// Drops the trailing comma and closes the list. Example: elements A and B plus
			// additional field C give ' (A,B,C)' and ' ( ?, ?,?)'. At least one column is needed;
			// with none, the cut removes the opening parenthesis instead.
			campos = campos.substring(0, campos.length() - 1) + ")";
			valores = valores.substring(0, valores.length() - 1) + ")";

			String sqlInsert = "INSERT INTO " + nombreTabla + campos + " VALUES " + valores;
			// The logged time covers preparing and binding only; it is read before executeUpdate,
			// so it excludes the insert itself.
			long tiempoInicio = System.currentTimeMillis();

			PreparedStatement sqlStatement = conexion.prepareStatement(sqlInsert);

			try {
				for (int j = 0; j < arrayListElementos.size(); j++) {
					CampoDTO cabeceraCampoDTO = (CampoDTO) arrayListElementos.get(j);
					LogFramework.getLogger().error("No pudo setear campo " + cabeceraCampoDTO.getEtiqueta() + " :"
							+ cabeceraCampoDTO.getValor());

					try {
						// java.sql.Date, Time and Timestamp are tested before java.util.Date
						// because they extend it. A plain java.util.Date becomes a Timestamp, and
						// any other value is sent as text.
						if (cabeceraCampoDTO.getValor() == null) {
							sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						} else if (cabeceraCampoDTO.getValor() instanceof Integer) {
							sqlStatement.setInt(j + 1, (Integer) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Long) {
							sqlStatement.setLong(j + 1, (Long) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Double) {
							sqlStatement.setDouble(j + 1, (Double) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Float) {
							sqlStatement.setFloat(j + 1, (Float) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Date) {
							sqlStatement.setDate(j + 1, (Date) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Time) {
							sqlStatement.setTime(j + 1, (Time) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Timestamp) {
							sqlStatement.setTimestamp(j + 1, (Timestamp) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof java.util.Date) {
							Timestamp ts = new Timestamp(((java.util.Date) cabeceraCampoDTO.getValor()).getTime());
							sqlStatement.setTimestamp(j + 1, ts);
						} else {
							sqlStatement.setString(j + 1, "" + cabeceraCampoDTO.getValor().toString());
						}
					} catch (Exception e) {
						sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						LogFramework.getLogger().error("No pudo setear campo " + cabeceraCampoDTO.getEtiqueta() + " :"
								+ e.getMessage());
					}

				}

				if (campoAdicionalesLista.size() > 0) {
					for (int i = 0; i < campoAdicionalesLista.size(); i++) {
						CampoDTO campoAdicionalDTO = (CampoDTO) campoAdicionalesLista.get(i);

						try {
							if (campoAdicionalDTO.getValor() == null) {
								// Additional values are numbered after the elements: with 5
								// elements, the first additional field is parameter 6.
								sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							} else if (campoAdicionalDTO.getValor() instanceof Integer) {
								sqlStatement.setInt(arrayListElementos.size() + i + 1,
										(Integer) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Long) {
								sqlStatement.setLong(arrayListElementos.size() + i + 1,
										(Long) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Double) {
								sqlStatement.setDouble(arrayListElementos.size() + i + 1,
										(Double) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Date) {
								sqlStatement.setDate(arrayListElementos.size() + i + 1,
										(Date) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Time) {
								sqlStatement.setTime(arrayListElementos.size() + i + 1,
										(Time) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Timestamp) {
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1,
										(Timestamp) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof java.util.Date) {
								Timestamp ts = new Timestamp(((java.util.Date) campoAdicionalDTO.getValor()).getTime());
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1, ts);
							} else {
								sqlStatement.setString(arrayListElementos.size() + i + 1, campoAdicionalDTO
										.getValor().toString());
							}
						} catch (Exception e) {
							sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							LogFramework.getLogger().error(
									"No pudo setear campo ID " + campoAdicionalDTO.getEtiqueta() + " ("
											+ campoAdicionalDTO.getValor() + ") : " + e.getMessage());
						}
					}
				}

				long tiempoFin = System.currentTimeMillis();
				LogFramework.getLogger().info((tiempoFin - tiempoInicio) + " ms");

				// An SQLException from the insert is rethrown as is, and the statement is closed
				// in finally either way.
				sqlStatement.executeUpdate();

			} catch (SQLException se) {
				throw se;
			} finally {
				if (sqlStatement != null) {
					try {
						sqlStatement.close();
					} catch (Exception e) {
					}
				}
			}
		} else if (nombreTabla.equals(datosClave.get("detalleTablaDestino").toString().toUpperCase())) {
			// Detail branch: the record is inserted with its header sequence, its identifier
			// fields and an observation text taken from datosClave.
			for (int j = 0; j < arrayListElementos.size(); j++) {
				CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

				// The detail's header-sequence field is overwritten with the sequence saved by the
				// header call. Without a prior header call that value is missing, and toString
				// fails.
				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoIdCabecera").toString())) {
					detalleCampoDTO.setValor(datosClave.get("valorSecuencialCabecera").toString());
				}

				// A detail whose state equals the ERR message value raises the control flag. The
				// totals branch turns that flag into a SUB state and an error observation.
				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())
						&& detalleCampoDTO.getValor().equals(GeneradorExportacionMessages.getString("ERR"))) {
					datosClave.put("control", new Boolean(true));
				}

				campos += detalleCampoDTO.getEtiqueta() + ",";
				valores += "?,";
			}

			// The identifier fields saved in datosClave are appended as extra columns after the
			// detail's own fields.
			campoIdentificadorLista = (ArrayList) datosClave.get("listaCamposIdentificadores");

			if (campoIdentificadorLista.size() > 0) {
				for (int i = 0; i < campoIdentificadorLista.size(); i++) {
					CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);
					campos += campoIdentificadorDTO.getEtiqueta() + ",";
					valores += "?,";
				}
			}

			// Only the trailing comma is cut here; the parenthesis is closed below, after the
			// observation column is added.
			campos = campos.substring(0, campos.length() - 1);
			valores = valores.substring(0, valores.length() - 1);

			// Observations are concatenated with no separator: errors E1=x and E2=y give 'E1: xE2:
			// y'. An empty collection gives an empty text.
			Collection errores = (Collection) datosClave.get("observacion");
			String obs = "";
			for (Iterator e = errores.iterator(); e.hasNext();) {
				CampoDTO element = (CampoDTO) e.next();
				obs += element.getEtiqueta() + ": " + element.getValor();
			}

			// The observation column, named by campoObservacion in upper case, is always the last
			// column.
			campos += "," + datosClave.get("campoObservacion").toString().toUpperCase() + ")";
			valores += ",?)";

			String sqlInsert = "INSERT INTO " + nombreTabla + campos + " VALUES " + valores;
			long tiempoInicio = System.currentTimeMillis();

			PreparedStatement sqlStatement = conexion.prepareStatement(sqlInsert);

			try {
				for (int j = 0; j < arrayListElementos.size(); j++) {
					CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

					try {
						if (detalleCampoDTO.getValor() == null) {
							sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						} else if (detalleCampoDTO.getValor() instanceof Integer) {
							sqlStatement.setInt(j + 1, (Integer) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Long) {
							sqlStatement.setLong(j + 1, (Long) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Double) {
							sqlStatement.setDouble(j + 1, (Double) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Date) {
							sqlStatement.setDate(j + 1, (Date) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Time) {
							sqlStatement.setTime(j + 1, (Time) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Timestamp) {
							sqlStatement.setTimestamp(j + 1, (Timestamp) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof java.util.Date) {
							Timestamp ts = new Timestamp(((java.util.Date) detalleCampoDTO.getValor()).getTime());
							sqlStatement.setTimestamp(j + 1, ts);
						} else {
							sqlStatement.setString(j + 1, detalleCampoDTO.getValor().toString());
						}
					} catch (Exception e) {
						sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						LogFramework.getLogger().error(
								"No pudo setear campo ID " + detalleCampoDTO.getEtiqueta() + " ("
										+ detalleCampoDTO.getValor().toString() + ") : " + e.getMessage());
					}
				}

				if (campoIdentificadorLista.size() > 0) {
					for (int i = 0; i < campoIdentificadorLista.size(); i++) {
						CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);

						try {
							if (campoIdentificadorDTO.getValor() == null) {
								// Identifier values are numbered after the detail fields: with 4
								// fields, the first identifier is parameter 5.
								sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							} else if (campoIdentificadorDTO.getValor() instanceof Integer) {
								sqlStatement.setInt(arrayListElementos.size() + i + 1,
										(Integer) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Long) {
								sqlStatement.setLong(arrayListElementos.size() + i + 1,
										(Long) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Double) {
								sqlStatement.setDouble(arrayListElementos.size() + i + 1,
										(Double) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Date) {
								sqlStatement.setDate(arrayListElementos.size() + i + 1,
										(Date) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Time) {
								sqlStatement.setTime(arrayListElementos.size() + i + 1,
										(Time) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Timestamp) {
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1,
										(Timestamp) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof java.util.Date) {
								Timestamp ts = new Timestamp(((java.util.Date) campoIdentificadorDTO.getValor()).getTime());
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1, ts);
							} else {
								sqlStatement.setString(arrayListElementos.size() + i + 1, campoIdentificadorDTO
										.getValor().toString());
							}
						} catch (Exception e) {
							sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							LogFramework.getLogger().error(
									"No pudo setear campo ID " + campoIdentificadorDTO.getEtiqueta() + " ("
											+ campoIdentificadorDTO.getValor().toString() + ") : " + e.getMessage());
						}
					}
				}

				if (obs != null) {
					try {
						// The observation goes in the final placeholder, after every element and
						// identifier value.
						sqlStatement.setString(arrayListElementos.size() + campoIdentificadorLista.size() + 1, obs);
					} catch (Exception e) {
						sqlStatement
								.setNull(arrayListElementos.size() + campoIdentificadorLista.size() + 1, java.sql.Types.VARCHAR);
					}
				} else {
					sqlStatement.setNull(arrayListElementos.size() + campoIdentificadorLista.size() + 1, java.sql.Types.VARCHAR);
				}

				long tiempoFin = System.currentTimeMillis();
				LogFramework.getLogger().info((tiempoFin - tiempoInicio) + " ms");

				sqlStatement.executeUpdate();
			} catch (SQLException se) {
				// The failing statement text is logged before the exception is rethrown.
				LogFramework.getLogger().error(sqlInsert);
				throw se;
			} finally {
				if (sqlStatement != null) {
					try {
						sqlStatement.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			// Totals branch: any table name other than the header or detail table is treated as
			// the totals record. It updates the header row in cabeceraTablaDestino rather than
			// inserting.
			ArrayList<CampoDTO> totales = new ArrayList<CampoDTO>();
			nombreTabla = datosClave.get("cabeceraTablaDestino").toString();
			boolean exito = true;

			// Elements from index 6 on are copied into the update; the first six are left out.
			for (int i = 6; i < arrayListElementos.size(); i++) {
				CampoDTO totalesCampoDTO = (CampoDTO) arrayListElementos.get(i);

				// For the state field, the original totals value is saved before it may change. A
				// header in ERR with totals in VAL makes the totals state the header's value. A
				// header in VAL with the detail flag raised makes it SUB. ERR, VAL and SUB are the
				// message values under those keys.
				if (totalesCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())) {
					datosClave.put("estadoTotales", totalesCampoDTO.getEtiqueta());
					datosClave.put("valorEstadoTotales", totalesCampoDTO.getValor());

					if (datosClave.get("valorEstadoCabecera").toString().equals(GeneradorExportacionMessages.getString("ERR"))
							&& totalesCampoDTO.getValor().equals(GeneradorExportacionMessages.getString("VAL"))) {
						totalesCampoDTO.setValor(datosClave.get("valorEstadoCabecera").toString());
					}

					if (datosClave.get("valorEstadoCabecera").toString().equals(GeneradorExportacionMessages.getString("VAL"))
							&& datosClave.get("control") != null
							&& datosClave.get("control").equals(new Boolean(true))) {
						totalesCampoDTO.setValor(GeneradorExportacionMessages.getString("SUB"));
					}
				}
				totales.add(totalesCampoDTO);
			}

			// The update is keyed only by the header sequence field and the value saved by the
			// header call.
			ArrayList<CampoDTO> camposId = new ArrayList<CampoDTO>();
			CampoDTO campo = new CampoDTO();
			campo.setEtiqueta(datosClave.get("campoIdCabecera") + "");
			campo.setValor(datosClave.get("valorSecuencialCabecera"));
			camposId.add(campo);

			// The observation starts from the observacionEstado text and gains one error text per
			// failing part: a header state other than VAL, a raised detail flag, or a totals state
			// other than the literal VAL. Example: header VAL, one detail in ERR and totals VAL
			// add only the detail error text. With no failures, the observacionExito text is used
			// instead.
			String observacionEstado = GeneradorExportacionMessages.getString("observacionEstado");
			if (!datosClave.get("valorEstadoCabecera").toString().equals(GeneradorExportacionMessages.getString("VAL"))) {
				observacionEstado += " " + GeneradorExportacionMessages.getString("observacionErrorCabecera");
				exito = false;
			}
			if (datosClave.get("control") != null && datosClave.get("control").equals(new Boolean(true))) {
				observacionEstado += " " + GeneradorExportacionMessages.getString("observacionErrorDetalle");
				exito = false;
			}
			if (!datosClave.get("valorEstadoTotales").toString().equals("VAL")) {
				observacionEstado += " " + GeneradorExportacionMessages.getString("observacionErrorTotales");
				exito = false;
			}

			observacion.setEtiqueta(datosClave.get("campoObservacion").toString().toUpperCase());
			observacion.setValor((!exito) ? observacionEstado : GeneradorExportacionMessages.getString("observacionExito"));
			totales.add(observacion);

			// Both arguments are ArrayLists of CampoDTO, so this calls the private collection
			// overload below, not the public map-based actualizarRegistro, and it runs on the
			// received connection.
			actualizarRegistro(nombreTabla, totales, camposId, conexion);
		}
	}

	/**
	 * Undoes the inserts recorded in sqlRollback by running each DELETE with its parameters. The
	 * list is reversed in place, so the caller's list changes order, and the rows recorded last,
	 * such as details, are removed before the header recorded first. The first delete that fails
	 * stops the loop and propagates.
	 */
	@Override
	public void eliminarPedidosError(Connection conexion, ArrayList sqlRollback) throws SQLException {
		Collections.reverse(sqlRollback);

		// Cada elemento: la sentencia DELETE y la lista de sus parametros
		Object sentenciaPrevia = "";
		for (Object sqlDelete : sqlRollback) {
			// Entries are lists, so equality compares both the text and the values. An entry
			// identical to the one just before it is skipped and runs only once.
			if (!sentenciaPrevia.equals(sqlDelete)) {
				PreparedStatement sqlStatement = conexion.prepareStatement((String) ((List) sqlDelete).get(0));
				try {
					asignarParametros(sqlStatement, (List) ((List) sqlDelete).get(1));
					sqlStatement.executeUpdate();
				} finally {
					// The statement is closed even when the delete fails.
					sqlStatement.close();
				}
			}
			sentenciaPrevia = sqlDelete;
		}
	}

	/**
	 * Binds values positionally from 1 with setObject. Every java.util.Date, including the
	 * java.sql subclasses, is sent as a Timestamp with the same milliseconds; other values are
	 * sent as they are.
	 */
	private void asignarParametros(PreparedStatement sentencia, List valores) throws SQLException {
		for (int i = 0; i < valores.size(); i++) {
			Object valor = valores.get(i);
			sentencia.setObject(i + 1, valor instanceof java.util.Date ? new Timestamp(((java.util.Date) valor).getTime()) : valor);
		}
	}

	/**
	 * Three- and four-level variant of insertarRegistro that also decides whether a header or
	 * detail already exists. The header branch looks the order up and either updates it or inserts
	 * it. The detail, N3 and N4 branches insert only when updOrCrt is false, and the totals branch
	 * updates the header. Each insert that is run is paired with a DELETE entry in sqlRollback.
	 * Header, detail and N3 fields are appended to extraInfo as 'LABEL: value' lines.
	 */
	@Override
	public void insertarRegistro3Niveles(String nombreTabla, Collection<CampoDTO> elementos,
			Map<String, Object> datosClave, Connection conexion, ArrayList sqlRollback, StringBuilder extraInfo)
			throws GeneradorExportacionException, SQLException {
		// Read only by the second lookup loop, which it stops after the first row.
		Boolean updSoO = Boolean.FALSE;// Pedido Ya tiene SO o Ya Ordenado
		String campos = " (";
		String valores = " (";
		CampoDTO observacion = new CampoDTO();

		ArrayList arrayListElementos = (ArrayList) elementos;
		ArrayList campoIdentificadorLista = new ArrayList();
		ArrayList campoAdicionalesLista = new ArrayList();

		// The DELETE text and its values are built alongside the insert, so eliminarPedidosError
		// can remove the row again.
		String sqlDelete = "DELETE FROM ";
		ArrayList valoresDelete = new ArrayList();
		// Condition text and values shared by the two lookup queries that decide between update
		// and insert.
		String sqlCondUpdate = "";
		ArrayList valoresCondUpdate = new ArrayList();
		String sqlUpdate = "UPDATE ";

		if (nombreTabla.equals(datosClave.get("cabeceraTablaDestino").toString().toUpperCase())) {
			// Each header starts as a new insert until a lookup finds it.
			updOrCrt = Boolean.FALSE;

			sqlDelete += datosClave.get("cabeceraTablaDestino").toString();
			sqlDelete += " WHERE ";

			sqlUpdate += datosClave.get("cabeceraTablaDestino").toString();
			sqlUpdate += " SET ";

			Object secCabecera = null;
			char separador = datosClave.get("delimitadorCampos").toString().charAt(0);
			for (int j = 0; j < arrayListElementos.size(); j++) {
				CampoDTO cabeceraCampoDTO = (CampoDTO) arrayListElementos.get(j);

				if (cabeceraCampoDTO.getEtiqueta().equals(datosClave.get("campoIdCabecera").toString())) {
					secCabecera = cabeceraCampoDTO.getValor();
					datosClave.put("valorSecuencialCabecera", secCabecera);
				}

				if (cabeceraCampoDTO.getEtiqueta().equals(datosClave.get("campoIdentificador"))) {
					String campoIdentificador = datosClave.get("campoIdCabecera") + " = " + secCabecera;
					campoIdentificadorLista = (ArrayList) datosClave.get("listaCamposIdentificadores");
					int numeroCampos = campoIdentificadorLista.size();

					for (int i = 0; i < campoIdentificadorLista.size(); i++) {
						CampoDTO identificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);
						campoIdentificador += separador + identificadorDTO.getEtiqueta() + " = "
								+ identificadorDTO.getValor();
						numeroCampos--;
					}

					cabeceraCampoDTO.setValor(campoIdentificador.trim() + "");
				}

				if (cabeceraCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())) {
					datosClave.put("estadoCabecera", cabeceraCampoDTO.getEtiqueta());
					datosClave.put("valorEstadoCabecera", cabeceraCampoDTO.getValor());
				}
				// Each header field is appended to extraInfo as its label, a colon, its value and
				// a newline, in list order.
				extraInfo.append(cabeceraCampoDTO.getEtiqueta() + ": " + cabeceraCampoDTO.getValor() + " \n");

				campos += cabeceraCampoDTO.getEtiqueta() + ",";
				valores += " ?,";

				// Every header field becomes a DELETE condition. A null value becomes 'IS NULL'
				// and adds no parameter, so values and placeholders stay aligned. Example: A=1 and
				// B=null give 'A=? AND B IS NULL' with values [1].
				sqlDelete += (j > 0 ? " AND " : "") + cabeceraCampoDTO.getEtiqueta()
						+ (cabeceraCampoDTO.getValor() == null ? " IS NULL" : "=?");
				if (cabeceraCampoDTO.getValor() != null)
					valoresDelete.add(cabeceraCampoDTO.getValor());
			}

			campoAdicionalesLista = (ArrayList) datosClave.get("listaCamposAdicionales");

			if (campoAdicionalesLista.size() > 0) {
				for (int i = 0; i < campoAdicionalesLista.size(); i++) {
					CampoDTO campoAdicionalDTO = (CampoDTO) campoAdicionalesLista.get(i);
					campos += campoAdicionalDTO.getEtiqueta() + ",";
					valores += "?,";
					extraInfo.append(campoAdicionalDTO.getEtiqueta() + ": " + campoAdicionalDTO.getValor()
							+ " \n");

					// NUMEROPEDIDO and FECHAELABORACION form the lookup condition. It reads
					// 'NUMEROPEDIDO=? and FECHAELABORACION=?' only when both are present and
					// NUMEROPEDIDO comes first in the additional list.
					if (campoAdicionalDTO.getEtiqueta().equals("NUMEROPEDIDO")) {
						sqlCondUpdate += campoAdicionalDTO.getEtiqueta() + "=? and ";
						valoresCondUpdate.add(campoAdicionalDTO.getValor());
					}

					if (campoAdicionalDTO.getEtiqueta().equals("FECHAELABORACION")) {
						sqlCondUpdate += campoAdicionalDTO.getEtiqueta() + "=?";
						valoresCondUpdate.add(campoAdicionalDTO.getValor());
					}

					// Every additional field is also a SET column of the update, so the update's
					// parameters are exactly the additional values, in order.
					sqlUpdate += campoAdicionalDTO.getEtiqueta() + "= ?, ";
				}
			}

			// The first lookup prefixes the condition with the selectORDS message text. Its
			// parameters are the NUMEROPEDIDO and FECHAELABORACION values collected above.
			String sqlStatementSelect = GeneradorExportacionMessages.getString("selectORDS") + sqlCondUpdate;
			PreparedStatement sqlStatementSlct = conexion.prepareStatement(sqlStatementSelect);
			asignarParametros(sqlStatementSlct, valoresCondUpdate);
			ResultSet rs = sqlStatementSlct.executeQuery();
			// Removes the trailing ', ' left by the SET list.
			sqlUpdate = sqlUpdate.substring(0, sqlUpdate.length() - 2);

			// Only the first row counts. It turns the header into an update keyed by CODIGOPEDIDO,
			// with the code written into the text rather than bound. The code is also stored in
			// the first element and as the header sequence, and updOrCrt is set, which ends the
			// loop.
			while (rs.next() && !updOrCrt.booleanValue()) {
				sqlUpdate += " where CODIGOPEDIDO = " + rs.getString(1);
				updOrCrt = Boolean.TRUE;

				CampoDTO cabeceraCampoDTO = (CampoDTO) arrayListElementos.get(0);
				cabeceraCampoDTO.setValor(rs.getString(1));

				datosClave.put("valorSecuencialCabecera", rs.getString(1));
			}

			sqlStatementSlct.close();
			// The second lookup uses the selectORDO message text and is consulted only when the
			// first found nothing. It likewise takes just its first row.
			sqlStatementSelect = GeneradorExportacionMessages.getString("selectORDO") + sqlCondUpdate;
			sqlStatementSlct = conexion.prepareStatement(sqlStatementSelect);
			asignarParametros(sqlStatementSlct, valoresCondUpdate);
			rs = sqlStatementSlct.executeQuery();
			while (rs.next() && !updSoO.booleanValue() && !updOrCrt.booleanValue()) {
				sqlUpdate += " where CODIGOPEDIDO = " + rs.getString(1);
				updOrCrt = Boolean.TRUE;
				updSoO = Boolean.TRUE;

				CampoDTO cabeceraCampoDTO = (CampoDTO) arrayListElementos.get(0);
				cabeceraCampoDTO.setValor(rs.getString(1));

				datosClave.put("valorSecuencialCabecera", rs.getString(1));
			}

			sqlStatementSlct.close();

			campos = campos.substring(0, campos.length() - 1) + ")";
			valores = valores.substring(0, valores.length() - 1) + ")";

			String sqlInsert = "INSERT INTO " + nombreTabla + campos + " VALUES " + valores;

			long tiempoInicio = System.currentTimeMillis();

			// Both statements are prepared and bound; only one of them is run below.
			PreparedStatement sqlStatement = conexion.prepareStatement(sqlInsert);
			PreparedStatement sqlStatementUpdt = conexion.prepareStatement(sqlUpdate);

			try {
				for (int j = 0; j < arrayListElementos.size(); j++) {
					CampoDTO cabeceraCampoDTO = (CampoDTO) arrayListElementos.get(j);
					try {
						if (cabeceraCampoDTO.getValor() == null) {
							sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						} else if (cabeceraCampoDTO.getValor() instanceof Integer) {
							sqlStatement.setInt(j + 1, (Integer) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Long) {
							sqlStatement.setLong(j + 1, (Long) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Double) {
							sqlStatement.setDouble(j + 1, (Double) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Float) {
							sqlStatement.setFloat(j + 1, (Float) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Date) {
							sqlStatement.setDate(j + 1, (Date) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Time) {
							sqlStatement.setTime(j + 1, (Time) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof Timestamp) {
							sqlStatement.setTimestamp(j + 1, (Timestamp) cabeceraCampoDTO.getValor());
						} else if (cabeceraCampoDTO.getValor() instanceof java.util.Date) {
							Timestamp ts = new Timestamp(((java.util.Date) cabeceraCampoDTO.getValor()).getTime());
							sqlStatement.setTimestamp(j + 1, ts);
						} else {
							sqlStatement.setString(j + 1, "" + cabeceraCampoDTO.getValor().toString());
						}
					} catch (Exception e) {
						sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						LogFramework.getLogger().error("No pudo setear campo " + cabeceraCampoDTO.getEtiqueta() + " :"
								+ e.getMessage());
					}
				}

				if (campoAdicionalesLista.size() > 0) {
					for (int i = 0; i < campoAdicionalesLista.size(); i++) {
						CampoDTO campoAdicionalDTO = (CampoDTO) campoAdicionalesLista.get(i);

						try {
							if (campoAdicionalDTO.getValor() == null) {
								sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
								// The update statement takes the additional values at positions 1
								// onward, matching its SET list.
								sqlStatementUpdt.setNull(i + 1, java.sql.Types.VARCHAR);
							} else if (campoAdicionalDTO.getValor() instanceof Integer) {
								sqlStatement.setInt(arrayListElementos.size() + i + 1,
										(Integer) campoAdicionalDTO.getValor());
								sqlStatementUpdt.setInt(i + 1,
										(Integer) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Long) {
								sqlStatement.setLong(arrayListElementos.size() + i + 1,
										(Long) campoAdicionalDTO.getValor());
								sqlStatementUpdt.setLong(i + 1,
										(Long) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Double) {
								sqlStatement.setDouble(arrayListElementos.size() + i + 1,
										(Double) campoAdicionalDTO.getValor());
								sqlStatementUpdt.setDouble(i + 1,
										(Double) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Date) {
								sqlStatement.setDate(arrayListElementos.size() + i + 1,
										(Date) campoAdicionalDTO.getValor());
								sqlStatementUpdt.setDate(i + 1,
										(Date) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Time) {
								sqlStatement.setTime(arrayListElementos.size() + i + 1,
										(Time) campoAdicionalDTO.getValor());
								sqlStatementUpdt.setTime(i + 1,
										(Time) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof Timestamp) {
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1,
										(Timestamp) campoAdicionalDTO.getValor());
								sqlStatementUpdt.setTimestamp(i + 1,
										(Timestamp) campoAdicionalDTO.getValor());
							} else if (campoAdicionalDTO.getValor() instanceof java.util.Date) {
								Timestamp ts = new Timestamp(((java.util.Date) campoAdicionalDTO.getValor()).getTime());
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1, ts);
								sqlStatementUpdt.setTimestamp(i + 1, ts);
							} else {
								sqlStatement.setString(arrayListElementos.size() + i + 1, campoAdicionalDTO
										.getValor().toString());
								sqlStatementUpdt.setString(i + 1, campoAdicionalDTO
										.getValor().toString());
							}
						} catch (Exception e) {
							sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							LogFramework.getLogger().error(
									"No pudo setear campo ID " + campoAdicionalDTO.getEtiqueta() + " ("
											+ campoAdicionalDTO.getValor() + ") : " + e.getMessage());
						}
					}
				}

				long tiempoFin = System.currentTimeMillis();
				LogFramework.getLogger().info((tiempoFin - tiempoInicio) + " ms");

				// Runs the update when either lookup matched and the insert otherwise; both are
				// never run for the same header.
				if (updOrCrt.booleanValue())
					sqlStatementUpdt.executeUpdate();
				else
					sqlStatement.executeUpdate();

				// Al deshacer se borra solo lo que esta llamada inserto
				if (!updOrCrt.booleanValue())
					sqlRollback.add(Arrays.asList(sqlDelete, valoresDelete));
			} catch (SQLException se) {
				throw se;
			} finally {
				// Both statements are closed here; errors on close are ignored.
				if (sqlStatement != null) {
					try {
						sqlStatement.close();
						sqlStatementUpdt.close();
					} catch (Exception e) {
					}
				}
			}
		} else if (nombreTabla.equals(datosClave.get("detalleTablaDestino").toString().toUpperCase())) {
			// Detail branch: looks the detail up in SSB2BTPEDIDODETALLE by header code and detail
			// id, and inserts it only when no such row exists.
			String sqlCondUpdateDetPed = "SELECT CODIGOPEDIDO FROM SSB2BTPEDIDODETALLE WHERE CODIGOPEDIDO=";

			sqlDelete += datosClave.get("detalleTablaDestino").toString();
			sqlDelete += " WHERE ";

			for (int j = 0; j < arrayListElementos.size(); j++) {
				CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

				// The header sequence overwrites the detail's header field; it may already have
				// been replaced by a found order code in the header call. It becomes the first
				// condition of both the lookup and the DELETE.
				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoIdCabecera").toString())) {
					detalleCampoDTO.setValor(datosClave.get("valorSecuencialCabecera").toString());

					sqlDelete += detalleCampoDTO.getEtiqueta() + "=?";
					sqlCondUpdateDetPed += "?";
					valoresDelete.add(detalleCampoDTO.getValor());
				}

				// El detalle se busca y se borra con las mismas condiciones
				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoIdDetalle").toString())) {
					// The header-sequence field must come before the detail-id field in the list,
					// because this condition is appended with a leading AND. Example: header 15
					// and detail 3 give values [15, 3] for both the lookup and the DELETE.
					sqlCondUpdateDetPed += " and " + datosClave.get("campoIdDetalle").toString() + "= ?";
					sqlDelete += " AND " + detalleCampoDTO.getEtiqueta() + "=?";
					valoresDelete.add(detalleCampoDTO.getValor());
				}

				// A detail in the ERR state raises the control flag that the totals branch reads.
				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())
						&& detalleCampoDTO.getValor().equals(GeneradorExportacionMessages.getString("ERR"))) {
					datosClave.put("control", new Boolean(true));
				}

				campos += detalleCampoDTO.getEtiqueta() + ",";
				valores += "?,";
				extraInfo.append(detalleCampoDTO.getEtiqueta() + ": " + detalleCampoDTO.getValor() + " \n");
			}

			campoIdentificadorLista = (ArrayList) datosClave.get("listaCamposIdentificadores");

			if (campoIdentificadorLista.size() > 0) {
				for (int i = 0; i < campoIdentificadorLista.size(); i++) {
					CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);
					campos += campoIdentificadorDTO.getEtiqueta() + ",";
					valores += "?,";
					extraInfo.append(campoIdentificadorDTO.getEtiqueta() + ": " + campoIdentificadorDTO.getValor()
							+ " \n");
				}
			}

			campos = campos.substring(0, campos.length() - 1);
			valores = valores.substring(0, valores.length() - 1);

			Collection errores = (Collection) datosClave.get("observacion");
			String obs = "";
			for (Iterator e = errores.iterator(); e.hasNext();) {
				CampoDTO element = (CampoDTO) e.next();
				obs += element.getEtiqueta() + ": " + element.getValor();
			}

			// Unlike the two-level insert, no observation column is added; the list is closed
			// right after the identifier columns.
			campos += ")";
			valores += ")";

			String sqlInsert = "INSERT INTO " + nombreTabla + campos + " VALUES " + valores;
			// Reset here because the decision now depends only on whether this detail already
			// exists.
			updOrCrt = Boolean.FALSE;

			PreparedStatement sqlStatementSlct = conexion.prepareStatement(sqlCondUpdateDetPed);
			asignarParametros(sqlStatementSlct, valoresDelete);
			ResultSet rs = sqlStatementSlct.executeQuery();
			// Any matching row marks the detail as existing; in that case nothing is inserted or
			// updated for it.
			while (rs.next()) {
				updOrCrt = Boolean.TRUE;
			}
			sqlStatementSlct.close();

			long tiempoInicio = System.currentTimeMillis();
			PreparedStatement sqlStatement = conexion.prepareStatement(sqlInsert);

			try {
				for (int j = 0; j < arrayListElementos.size(); j++) {
					CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

					try {
						if (detalleCampoDTO.getValor() == null) {
							sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						} else if (detalleCampoDTO.getValor() instanceof Integer) {
							sqlStatement.setInt(j + 1, (Integer) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Long) {
							sqlStatement.setLong(j + 1, (Long) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Double) {
							sqlStatement.setDouble(j + 1, (Double) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Date) {
							sqlStatement.setDate(j + 1, (Date) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Time) {
							sqlStatement.setTime(j + 1, (Time) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Timestamp) {
							sqlStatement.setTimestamp(j + 1, (Timestamp) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof java.util.Date) {
							Timestamp ts = new Timestamp(((java.util.Date) detalleCampoDTO.getValor()).getTime());
							sqlStatement.setTimestamp(j + 1, ts);
						} else {
							sqlStatement.setString(j + 1, detalleCampoDTO.getValor().toString());
						}
					} catch (Exception e) {
						sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						LogFramework.getLogger().error(
								"No pudo setear campo ID " + detalleCampoDTO.getEtiqueta() + " ("
										+ detalleCampoDTO.getValor().toString() + ") : " + e.getMessage());
					}
				}

				if (campoIdentificadorLista.size() > 0) {
					for (int i = 0; i < campoIdentificadorLista.size(); i++) {
						CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);

						try {
							if (campoIdentificadorDTO.getValor() == null) {
								sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							} else if (campoIdentificadorDTO.getValor() instanceof Integer) {
								sqlStatement.setInt(arrayListElementos.size() + i + 1,
										(Integer) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Long) {
								sqlStatement.setLong(arrayListElementos.size() + i + 1,
										(Long) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Double) {
								sqlStatement.setDouble(arrayListElementos.size() + i + 1,
										(Double) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Date) {
								sqlStatement.setDate(arrayListElementos.size() + i + 1,
										(Date) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Time) {
								sqlStatement.setTime(arrayListElementos.size() + i + 1,
										(Time) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Timestamp) {
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1,
										(Timestamp) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof java.util.Date) {
								Timestamp ts = new Timestamp(((java.util.Date) campoIdentificadorDTO.getValor()).getTime());
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1, ts);
							} else {
								sqlStatement.setString(arrayListElementos.size() + i + 1, campoIdentificadorDTO
										.getValor().toString());
							}
						} catch (Exception e) {
							sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							LogFramework.getLogger().error(
									"No pudo setear campo ID " + campoIdentificadorDTO.getEtiqueta() + " ("
											+ campoIdentificadorDTO.getValor().toString() + ") : " + e.getMessage());
						}
					}
				}

				long tiempoFin = System.currentTimeMillis();
				LogFramework.getLogger().info((tiempoFin - tiempoInicio) + " ms");

				// The DELETE entry is recorded before executing, so it stays in sqlRollback even
				// if the insert then fails.
				if (updOrCrt.booleanValue() == false) {
					sqlRollback.add(Arrays.asList(sqlDelete, valoresDelete));
					sqlStatement.executeUpdate();
				}
			} catch (SQLException se) {
				LogFramework.getLogger().error(sqlInsert);
				throw se;
			} finally {
				if (sqlStatement != null) {
					try {
						sqlStatement.close();
					} catch (Exception e) {
					}
				}
			}
		} else if (nombreTabla.equals(datosClave.get("detalleTablaDestinoN3").toString().toUpperCase())) {
			// Third-level branch: inserts a row tied to the header sequence and the CODIGOARTICULO
			// field, unless updOrCrt, as left by the last header or detail call, is set.
			Integer cantidadArticulos = 0;
			Object codigoArticulo = null;
			sqlDelete += datosClave.get("detalleTablaDestinoN3").toString();
			sqlDelete += " WHERE ";

			for (int j = 0; j < arrayListElementos.size(); j++) {
				CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoIdCabecera").toString())) {
					detalleCampoDTO.setValor(datosClave.get("valorSecuencialCabecera").toString());
					sqlDelete += detalleCampoDTO.getEtiqueta() + "=?";
					valoresDelete.add(detalleCampoDTO.getValor());
				}
				// CODIGOARTICULO is matched by that literal label. It adds the second DELETE
				// condition and is kept for the barcode count, and it must follow the
				// header-sequence field for the DELETE text to be well formed.
				if (detalleCampoDTO.getEtiqueta().equals("CODIGOARTICULO")) {
					codigoArticulo = detalleCampoDTO.getValor();
					sqlDelete += " AND CODIGOARTICULO=?";
					valoresDelete.add(codigoArticulo);
				}
				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())
						&& detalleCampoDTO.getValor().equals(GeneradorExportacionMessages.getString("ERR"))) {
					datosClave.put("control", new Boolean(true));
				}

				campos += detalleCampoDTO.getEtiqueta() + ",";
				valores += "?,";
				extraInfo.append(detalleCampoDTO.getEtiqueta() + ": " + detalleCampoDTO.getValor() + " \n");
			}
			// Conteo de articulos con el codigo de barras recibido
			PreparedStatement sqlStatementSlct = conexion
					.prepareStatement("SELECT COUNT(*) FROM SCSADTARTBITCODBAR WHERE CODIGOBARRAS = ?");
			// The count uses the text of the article code; with no CODIGOARTICULO field the text
			// is 'null'. The result matters only when the insert fails.
			sqlStatementSlct.setString(1, String.valueOf(codigoArticulo));
			ResultSet rs = sqlStatementSlct.executeQuery();
			// COUNT returns a single row, so the loop reads one value.
			while (rs.next())
				cantidadArticulos = Integer.parseInt(rs.getString(1));
			sqlStatementSlct.close();
			campoIdentificadorLista = (ArrayList) datosClave.get("listaCamposIdentificadores");

			if (campoIdentificadorLista.size() > 0) {
				for (int i = 0; i < campoIdentificadorLista.size(); i++) {
					CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);
					campos += campoIdentificadorDTO.getEtiqueta() + ",";
					valores += "?,";
					extraInfo.append(campoIdentificadorDTO.getEtiqueta() + ": " + campoIdentificadorDTO.getValor()
							+ " \n");
				}
			}

			campos = campos.substring(0, campos.length() - 1);
			valores = valores.substring(0, valores.length() - 1);

			Collection errores = (Collection) datosClave.get("observacion");
			String obs = "";

			for (Iterator e = errores.iterator(); e.hasNext();) {
				CampoDTO element = (CampoDTO) e.next();
				obs += element.getEtiqueta() + ": " + element.getValor();
			}

			campos += ")";
			valores += ")";

			String sqlInsert = "INSERT INTO " + nombreTabla + campos + " VALUES " + valores;
			long tiempoInicio = System.currentTimeMillis();

			PreparedStatement sqlStatement = conexion.prepareStatement(sqlInsert);

			try {
				for (int j = 0; j < arrayListElementos.size(); j++) {
					CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

					try {
						if (detalleCampoDTO.getValor() == null) {
							sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						} else if (detalleCampoDTO.getValor() instanceof Integer) {
							sqlStatement.setInt(j + 1, (Integer) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Long) {
							sqlStatement.setLong(j + 1, (Long) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Double) {
							sqlStatement.setDouble(j + 1, (Double) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Date) {
							sqlStatement.setDate(j + 1, (Date) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Time) {
							sqlStatement.setTime(j + 1, (Time) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Timestamp) {
							sqlStatement.setTimestamp(j + 1, (Timestamp) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof java.util.Date) {
							Timestamp ts = new Timestamp(((java.util.Date) detalleCampoDTO.getValor()).getTime());
							sqlStatement.setTimestamp(j + 1, ts);
						} else {
							sqlStatement.setString(j + 1, detalleCampoDTO.getValor().toString());
						}
					} catch (Exception e) {
						sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						LogFramework.getLogger().error(
								"No pudo setear campo ID " + detalleCampoDTO.getEtiqueta() + " ("
										+ detalleCampoDTO.getValor().toString() + ") : " + e.getMessage());
					}
				}

				if (campoIdentificadorLista.size() > 0) {
					for (int i = 0; i < campoIdentificadorLista.size(); i++) {
						CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);

						try {
							if (campoIdentificadorDTO.getValor() == null) {
								sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							} else if (campoIdentificadorDTO.getValor() instanceof Integer) {
								sqlStatement.setInt(arrayListElementos.size() + i + 1,
										(Integer) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Long) {
								sqlStatement.setLong(arrayListElementos.size() + i + 1,
										(Long) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Double) {
								sqlStatement.setDouble(arrayListElementos.size() + i + 1,
										(Double) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Date) {
								sqlStatement.setDate(arrayListElementos.size() + i + 1,
										(Date) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Time) {
								sqlStatement.setTime(arrayListElementos.size() + i + 1,
										(Time) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Timestamp) {
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1,
										(Timestamp) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof java.util.Date) {
								Timestamp ts = new Timestamp(((java.util.Date) campoIdentificadorDTO.getValor()).getTime());
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1, ts);
							} else {
								sqlStatement.setString(arrayListElementos.size() + i + 1, campoIdentificadorDTO
										.getValor().toString());
							}
						} catch (Exception e) {
							sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							LogFramework.getLogger().error(
									"No pudo setear campo ID " + campoIdentificadorDTO.getEtiqueta() + " ("
											+ campoIdentificadorDTO.getValor().toString() + ") : " + e.getMessage());
						}
					}
				}

				long tiempoFin = System.currentTimeMillis();

				// Skipped when updOrCrt is true. This branch never resets the flag, so it follows
				// the outcome of the last header or detail call on this instance.
				if (updOrCrt.booleanValue() == false) {
					sqlRollback.add(Arrays.asList(sqlDelete, valoresDelete));
					sqlStatement.executeUpdate();
				}
			} catch (SQLException e) {
				LogFramework.getLogger().error(sqlInsert);
				// A failed insert is reported as an unknown article when the barcode count was
				// zero; otherwise the original SQLException is rethrown.
				if (cantidadArticulos == 0)
					throw new GeneradorExportacionException("Articulo Inexistente");
				else
					throw e;
			} finally {
				if (sqlStatement != null) {
					try {
						sqlStatement.close();
					} catch (Exception e) {
					}
				}
			}
		} else if (nombreTabla.equals(datosClave.get("detalleTablaDestinoN4").toString().toUpperCase())) {
			// Fourth-level branch: same scheme as the third level, but keyed by the header
			// sequence and the field named by campoIdPie, with no barcode check and no extraInfo
			// lines.
			sqlDelete += datosClave.get("detalleTablaDestinoN4").toString();
			sqlDelete += " WHERE ";

			for (int j = 0; j < arrayListElementos.size(); j++) {
				CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoIdCabecera").toString())) {
					detalleCampoDTO.setValor(datosClave.get("valorSecuencialCabecera").toString());

					sqlDelete += detalleCampoDTO.getEtiqueta() + "=?";
					valoresDelete.add(detalleCampoDTO.getValor());
				}
				// campoIdPie is compared as an object rather than through toString, so the
				// configured value must be the label string itself.
				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoIdPie"))) {
					sqlDelete += " AND " + detalleCampoDTO.getEtiqueta() + "=?";
					valoresDelete.add(detalleCampoDTO.getValor());
				}

				if (detalleCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())
						&& detalleCampoDTO.getValor().equals(GeneradorExportacionMessages.getString("ERR"))) {
					datosClave.put("control", new Boolean(true));
				}

				campos += detalleCampoDTO.getEtiqueta() + ",";
				valores += "?,";
			}

			campoIdentificadorLista = (ArrayList) datosClave.get("listaCamposIdentificadores");

			if (campoIdentificadorLista.size() > 0) {
				for (int i = 0; i < campoIdentificadorLista.size(); i++) {
					CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);
					campos += campoIdentificadorDTO.getEtiqueta() + ",";
					valores += "?,";
				}
			}

			campos = campos.substring(0, campos.length() - 1);
			valores = valores.substring(0, valores.length() - 1);

			Collection errores = (Collection) datosClave.get("observacion");
			String obs = "";
			for (Iterator e = errores.iterator(); e.hasNext();) {
				CampoDTO element = (CampoDTO) e.next();
				obs += element.getEtiqueta() + ": " + element.getValor();
			}

			campos += ")";
			valores += ")";

			String sqlInsert = "INSERT INTO " + nombreTabla + campos + " VALUES " + valores;
			long tiempoInicio = System.currentTimeMillis();

			PreparedStatement sqlStatement = conexion.prepareStatement(sqlInsert);

			try {
				for (int j = 0; j < arrayListElementos.size(); j++) {
					CampoDTO detalleCampoDTO = (CampoDTO) arrayListElementos.get(j);

					try {
						if (detalleCampoDTO.getValor() == null) {
							sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						} else if (detalleCampoDTO.getValor() instanceof Integer) {
							sqlStatement.setInt(j + 1, (Integer) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Long) {
							sqlStatement.setLong(j + 1, (Long) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Double) {
							sqlStatement.setDouble(j + 1, (Double) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Date) {
							sqlStatement.setDate(j + 1, (Date) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Time) {
							sqlStatement.setTime(j + 1, (Time) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof Timestamp) {
							sqlStatement.setTimestamp(j + 1, (Timestamp) detalleCampoDTO.getValor());
						} else if (detalleCampoDTO.getValor() instanceof java.util.Date) {
							Timestamp ts = new Timestamp(((java.util.Date) detalleCampoDTO.getValor()).getTime());
							sqlStatement.setTimestamp(j + 1, ts);
						} else {
							sqlStatement.setString(j + 1, detalleCampoDTO.getValor().toString());
						}
					} catch (Exception e) {
						sqlStatement.setNull(j + 1, java.sql.Types.VARCHAR);
						LogFramework.getLogger().error(
								"No pudo setear campo ID " + detalleCampoDTO.getEtiqueta() + " ("
										+ detalleCampoDTO.getValor().toString() + ") : " + e.getMessage());
					}
				}

				if (campoIdentificadorLista.size() > 0) {
					for (int i = 0; i < campoIdentificadorLista.size(); i++) {
						CampoDTO campoIdentificadorDTO = (CampoDTO) campoIdentificadorLista.get(i);

						try {
							if (campoIdentificadorDTO.getValor() == null) {
								sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							} else if (campoIdentificadorDTO.getValor() instanceof Integer) {
								sqlStatement.setInt(arrayListElementos.size() + i + 1,
										(Integer) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Long) {
								sqlStatement.setLong(arrayListElementos.size() + i + 1,
										(Long) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Double) {
								sqlStatement.setDouble(arrayListElementos.size() + i + 1,
										(Double) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Date) {
								sqlStatement.setDate(arrayListElementos.size() + i + 1,
										(Date) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Time) {
								sqlStatement.setTime(arrayListElementos.size() + i + 1,
										(Time) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof Timestamp) {
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1,
										(Timestamp) campoIdentificadorDTO.getValor());
							} else if (campoIdentificadorDTO.getValor() instanceof java.util.Date) {
								Timestamp ts = new Timestamp(((java.util.Date) campoIdentificadorDTO.getValor()).getTime());
								sqlStatement.setTimestamp(arrayListElementos.size() + i + 1, ts);
							} else {
								sqlStatement.setString(arrayListElementos.size() + i + 1, campoIdentificadorDTO
										.getValor().toString());
							}
						} catch (Exception e) {
							sqlStatement.setNull(arrayListElementos.size() + i + 1, java.sql.Types.VARCHAR);
							LogFramework.getLogger().error(
									"No pudo setear campo ID " + campoIdentificadorDTO.getEtiqueta() + " ("
											+ campoIdentificadorDTO.getValor().toString() + ") : " + e.getMessage());
						}
					}
				}

				long tiempoFin = System.currentTimeMillis();
				LogFramework.getLogger().info((tiempoFin - tiempoInicio) + " ms");

				// As in the third level, the insert depends on the inherited updOrCrt value, and
				// its DELETE entry is recorded before executing.
				if (updOrCrt.booleanValue() == false) {
					sqlRollback.add(Arrays.asList(sqlDelete, valoresDelete));
					sqlStatement.executeUpdate();
				}
			} catch (SQLException se) {
				LogFramework.getLogger().error(sqlInsert);
				throw se;
			} finally {
				if (sqlStatement != null) {
					try {
						sqlStatement.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// TOTALES
		else {
			// Totals for the multi-level layout follow the two-level totals rules. From index 6
			// on, the state is adjusted from the header state and the detail flag, an observation
			// is built, and the header row keyed by its sequence is updated.
			ArrayList<CampoDTO> totales = new ArrayList<CampoDTO>();
			nombreTabla = datosClave.get("cabeceraTablaDestino").toString();
			boolean exito = true;

			for (int i = 6; i < arrayListElementos.size(); i++) {
				CampoDTO totalesCampoDTO = (CampoDTO) arrayListElementos.get(i);

				if (totalesCampoDTO.getEtiqueta().equals(datosClave.get("campoEstadoRegistro").toString().toUpperCase())) {
					datosClave.put("estadoTotales", totalesCampoDTO.getEtiqueta());
					datosClave.put("valorEstadoTotales", totalesCampoDTO.getValor());

					if (datosClave.get("valorEstadoCabecera").toString().equals(GeneradorExportacionMessages.getString("ERR"))
							&& totalesCampoDTO.getValor().equals(GeneradorExportacionMessages.getString("VAL"))) {
						totalesCampoDTO.setValor(datosClave.get("valorEstadoCabecera").toString());
					}

					if (datosClave.get("valorEstadoCabecera").toString().equals(GeneradorExportacionMessages.getString("VAL"))
							&& datosClave.get("control") != null
							&& datosClave.get("control").equals(new Boolean(true))) {
						totalesCampoDTO.setValor(GeneradorExportacionMessages.getString("SUB"));
					}
				}

				totales.add(totalesCampoDTO);
			}

			ArrayList<CampoDTO> camposId = new ArrayList<CampoDTO>();
			CampoDTO campo = new CampoDTO();
			campo.setEtiqueta(datosClave.get("campoIdCabecera") + "");
			// After a matching lookup, this value is the found order code, so the totals update
			// the existing order.
			campo.setValor(datosClave.get("valorSecuencialCabecera"));
			camposId.add(campo);

			String observacionEstado = GeneradorExportacionMessages.getString("observacionEstado");
			if (!datosClave.get("valorEstadoCabecera").toString().equals(GeneradorExportacionMessages.getString("VAL"))) {
				observacionEstado += " " + GeneradorExportacionMessages.getString("observacionErrorCabecera");
				exito = false;
			}
			if (datosClave.get("control") != null && datosClave.get("control").equals(new Boolean(true))) {
				observacionEstado += " " + GeneradorExportacionMessages.getString("observacionErrorDetalle");
				exito = false;
			}
			if (!datosClave.get("valorEstadoTotales").toString().equals("VAL")) {
				observacionEstado += " " + GeneradorExportacionMessages.getString("observacionErrorTotales");
				exito = false;
			}

			observacion.setEtiqueta(datosClave.get("campoObservacion").toString().toUpperCase());
			observacion.setValor((!exito) ? observacionEstado : GeneradorExportacionMessages.getString("observacionExito"));
			totales.add(observacion);

			// Calls the private collection overload on the received connection.
			actualizarRegistro(nombreTabla, totales, camposId, conexion);
		}
	}

	/**
	 * Returns the current maximum of nombreCampo in nombreTabla, not the next value. An empty
	 * table gives SQL NULL, which getLong reads as 0. Example: values 3, 8 and 5 return 8. A query
	 * failure is logged and rethrown as a new SQLException whose text joins the class name, the
	 * obtenerSecuencialExcepcion message and the original message.
	 */
	@Override
	public Long obtenerSecuencial(String nombreCampo, String nombreTabla, Connection conexion)
			throws SQLException {
		String sqlSelect = "SELECT MAX(" + nombreCampo + ") FROM " + nombreTabla;
		long secuencial = 0;
		PreparedStatement sqlStatement = null;

		try {
			sqlStatement = conexion.prepareStatement(sqlSelect);
			ResultSet result = sqlStatement.executeQuery();
			result.next();
			secuencial = result.getLong(1);
		} catch (SQLException ex) {
			LogFramework.getLogger().error("Error", ex);
			throw new SQLException(this.getClass().getName()
					+ GeneradorExportacionMessages.getString("obtenerSecuencialExcepcion") + "\n" + ex.getMessage());
		} finally {
			if (sqlStatement != null) {
				try {
					sqlStatement.close();
				} catch (Exception e) {
					LogFramework.getLogger().error("Error", e);
				}
			}
		}

		LogFramework.getLogger().error("secuencial=" + secuencial);
		return new Long(secuencial);
	}

	/**
	 * Updates rows of tabla. Each updated field becomes 'LABEL= ?' and each id field 'LABEL = ?',
	 * joined with AND, and values are bound updated fields first, then ids. Example: A and B with
	 * key K give 'UPDATE T SET A= ? ,B= ?  WHERE  K = ? '. Both collections need at least one
	 * element, because the trims assume there is text to cut. The statement runs on the given
	 * connection, with no commit here.
	 */
	private void actualizarRegistro(String tabla, Collection<CampoDTO> elementosActualizados,
			Collection<CampoDTO> elementosId, Connection conexion) throws SQLException {

		String valores = "";
		for (Iterator it = elementosActualizados.iterator(); it.hasNext();) {
			CampoDTO campoDTO = (CampoDTO) it.next();
			valores += campoDTO.getEtiqueta() + "= ? ,";
		}
		valores = valores.substring(0, valores.length() - 1);

		String condicion = "";
		for (Iterator it = elementosId.iterator(); it.hasNext();) {
			CampoDTO campoDTO = (CampoDTO) it.next();
			condicion += "AND " + campoDTO.getEtiqueta() + " = ? ";
		}
		// Cutting three characters removes the first 'AND', leaving the conditions joined by the
		// remaining ones.
		condicion = condicion.substring(3);

		String sqlUpdate = "UPDATE " + tabla + " SET " + valores + " WHERE " + condicion;

		PreparedStatement sqlStatement = null;

		try {
			sqlStatement = conexion.prepareStatement(sqlUpdate);
		} catch (SQLException ex) {
			LogFramework.getLogger().error("No pudo preparar sentencia " + sqlUpdate + " : " + ex.getMessage());
			throw ex;
		}

		// Updated values and id values are bound from one combined list, so their order follows
		// the SET list and then the WHERE list.
		ArrayList<CampoDTO> parametros = new ArrayList<CampoDTO>();
		parametros.addAll(elementosActualizados);
		parametros.addAll(elementosId);

		int contadorParametro = 1;

		for (Iterator it = parametros.iterator(); it.hasNext();) {
			CampoDTO campoDTO = (CampoDTO) it.next();

			if (campoDTO.getValor() == null) {
				sqlStatement.setNull(contadorParametro, java.sql.Types.VARCHAR);
			} else if (campoDTO.getValor() instanceof Integer) {
				sqlStatement.setInt(contadorParametro, (Integer) campoDTO.getValor());
			} else if (campoDTO.getValor() instanceof Long) {
				sqlStatement.setLong(contadorParametro, (Long) campoDTO.getValor());
			} else if (campoDTO.getValor() instanceof Double) {
				sqlStatement.setDouble(contadorParametro, (Double) campoDTO.getValor());
			} else if (campoDTO.getValor() instanceof java.util.Date) {
				Timestamp ts = new Timestamp(((java.util.Date) campoDTO.getValor()).getTime());
				sqlStatement.setTimestamp(contadorParametro, ts);
			} else {
				try {
					sqlStatement.setString(contadorParametro, campoDTO.getValor().toString());
				} catch (Exception e) {
					sqlStatement.setNull(contadorParametro, java.sql.Types.VARCHAR);
					LogFramework.getLogger().error("No pudo setear campo " + campoDTO.getEtiqueta() + " :" + e.getMessage());
				}
			}

			contadorParametro++;
		}

		try {
			// The number of updated rows is not checked, so an update that matches nothing ends
			// without error.
			sqlStatement.executeUpdate();
		} catch (SQLException ex) {
			LogFramework.getLogger().error(sqlUpdate);
			throw ex;
		} finally {
			if (sqlStatement != null) {
				try {
					sqlStatement.close();
				} catch (Exception e) {
				}
			}
		}
		LogFramework
				.getLogger()
				.error("-------------------------------------------------------------------------------------------------");
	}

	@Override
	public void limpiarCachePersistencia() throws GeneradorExportacionException {
		// Module exceptions from the helper are rethrown; any other exception is swallowed, and
		// the call then returns normally.
		try {
			this.detalleRecepcion.limpiarCachePersistencia();
		} catch (GeneradorExportacionException e) {
			throw e;
		} catch (Exception e) {
		}
	}

	@Override
	public Connection obtenerActualConexionInterna() throws GeneradorExportacionException {
		// Hands out the campoFormato helper's connection, the same source that insertarRegistro
		// and the map-based actualizarRegistro use and close when they finish.
		return this.getCampoFormato().getConexion();
	}
}
