/*
 * Persistence contract for the export and import engine. It covers send (envío) and reception
 * (recepción) records with their details, formats with their fields and parameters, generic ORM
 * queries and lookups by entity, and row writes on a JDBC Connection. A Connection for the
 * table-level methods can come from establecerConexion or obtenerActualConexionInterna. Most
 * methods report failures as GeneradorExportacionException, while obtenerSecuencial,
 * asegurarEquivalencia, eliminarPedidosError and the CampoDTO form of insertarRegistro throw
 * SQLException directly, and insertarRegistro3Niveles may throw either.
 */
package ec.com.smx.generadorexportacion.persistencia;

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
import ec.com.smx.generadorexportacion.migracion.dto.CampoDTO;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public interface ManejoArchivoP {

	public abstract void createEnvio(EnvioDTO envioDTO)
			throws GeneradorExportacionException;

	public abstract EnvioDTO findEnvioById(EnvioID id)
			throws GeneradorExportacionException;

	public abstract void actualizarEnvio(EnvioDTO envioDTO)
			throws GeneradorExportacionException;

	/**
	 * There are two findCamposArchivoByFormato overloads: this one takes a tipoEstructura string
	 * with a FormatoID and returns a raw Collection, while the other takes a whole FormatoDTO and
	 * returns typed CampoFormatoDTO elements.
	 */
	public abstract Collection findCamposArchivoByFormato(
			String tipoEstructura, FormatoID formatoID)
			throws GeneradorExportacionException;

	public abstract Collection findOrm(String query, Object[] parametros)
			throws GeneradorExportacionException;

	/**
	 * Entity lookups come in two forms with the same Serializable id: by entity name here, or by
	 * Class in the next overload.
	 */
	public abstract Object findObjectById(String nombreEntidad, Serializable id)
			throws GeneradorExportacionException;

	public abstract Object findObjectById(Class claseEntidad, Serializable id)
			throws GeneradorExportacionException;

	public abstract Collection findParametrosByFormato(
			FormatoDTO formatoEnvioDTO) throws GeneradorExportacionException;

	public abstract void createParametroEnvio(
			ParametroEnvioDTO parametroEnvioDTO)
			throws GeneradorExportacionException;

	public abstract Collection findObjetosConsulta(EnvioID envioID, Map map)
			throws GeneradorExportacionException;

	public abstract void createRecepcion(RecepcionDTO recepcionDTO)
			throws GeneradorExportacionException;

	public abstract RecepcionDTO findRecepcionById(RecepcionID recepcionID)
			throws GeneradorExportacionException;

	public abstract void updateRecepcion(RecepcionDTO recepcionDTO)
			throws GeneradorExportacionException;

	public abstract void createDetalleRecepcion(
			DetalleRecepcionDTO detalleRecepcionDTO)
			throws GeneradorExportacionException;

	public abstract void updateDetalleRecepcion(
			DetalleRecepcionDTO detalleRecepcionDTO)
			throws GeneradorExportacionException;

	public abstract void eliminarDetallesRecepcionMigrados(
			RecepcionDTO recepcion) throws GeneradorExportacionException;

	/**
	 * Builds a JDBC Connection from the data held by a FormatoDTO. The methods below that take a
	 * Connection parameter can use such a connection.
	 */
	public abstract Connection establecerConexion(FormatoDTO formatoDTO)
			throws GeneradorExportacionException;

	/**
	 * Unlike the ORM-style methods above, this works on a table name over the given Connection.
	 * Both maps are keyed by CampoFormatoDTO, one for the record and one for its identifying
	 * values.
	 */
	public abstract void actualizarRegistro(String nombreTabla,
			HashMap<CampoFormatoDTO, Object> hashMapRegistro,
			HashMap<CampoFormatoDTO, Object> hashMapRegistroId,
			Connection conexion)
			throws GeneradorExportacionException;

	public abstract void insertarRegistro(String nombreTabla,
			HashMap<CampoFormatoDTO, Object> hashMapRegistro, Connection conexion)
			throws GeneradorExportacionException;

	/**
	 * Receives a mutable sqlRollback list and a StringBuilder from the caller, and the caller
	 * still holds both after the call. It is the only method here that declares both
	 * GeneradorExportacionException and SQLException.
	 */
	public abstract void insertarRegistro3Niveles(String nombreTabla,
			Collection<CampoDTO> elementos, Map<String, Object> datosClave,
			Connection conexion, ArrayList sqlRollback,
			StringBuilder extraInfo) throws GeneradorExportacionException,
			SQLException;

	/**
	 * Takes the same ArrayList sqlRollback parameter as insertarRegistro3Niveles, and lets
	 * SQLException through unwrapped.
	 */
	public abstract void eliminarPedidosError(Connection conexion,
			ArrayList sqlRollback) throws SQLException;

	FormatoDTO findFormatoById(FormatoID formatoID)
			throws GeneradorExportacionException;

	Collection<CampoFormatoDTO> findCamposArchivoByFormato(
			FormatoDTO formatoDTO) throws GeneradorExportacionException;

	void createFormato(FormatoDTO formatoDTO)
			throws GeneradorExportacionException;

	void actualizarFormato(FormatoDTO formatoDTO)
			throws GeneradorExportacionException;

	void deleteCampoFormato(CampoFormatoDTO campoFormatoDTO)
			throws GeneradorExportacionException;

	void updateCampoFormato(CampoFormatoDTO campoFormatoDTO)
			throws GeneradorExportacionException;

	void createCampoFormato(CampoFormatoDTO campoFormatoDTO)
			throws GeneradorExportacionException;

	/**
	 * Returns a Long for a column of a table read over the given Connection. SQLException is not
	 * wrapped.
	 */
	Long obtenerSecuencial(String nombreCampo, String nombreTabla, Connection conexion)
			throws SQLException;

	public void asegurarEquivalencia(String nombreTabla, String nombreColumna,
			String valor, Connection conexion) throws SQLException;

	/**
	 * Overload of insertarRegistro that takes CampoDTO elements plus a datosClave map instead of a
	 * map keyed by CampoFormatoDTO. It throws SQLException rather than
	 * GeneradorExportacionException.
	 */
	public void insertarRegistro(String nombreTabla,
			Collection<CampoDTO> elementos,
			Map<String, Object> datosClave, Connection conexion)
			throws SQLException;

	public abstract void limpiarCachePersistencia()
			throws GeneradorExportacionException;

	/**
	 * Gives the Connection the persistence layer currently holds, as the alternative to opening
	 * one from a format with establecerConexion.
	 */
	Connection obtenerActualConexionInterna() throws GeneradorExportacionException;
	
}
