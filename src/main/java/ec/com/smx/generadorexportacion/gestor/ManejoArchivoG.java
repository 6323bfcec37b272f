/*
 * Declares the contract of a file exchange service built around formats keyed by FormatoID.
 * Exports go through the transRealizarEnvioDatos overloads, which take rows as a Collection or
 * parameters as a Map, write to a File or a PrintStream, and notify one listener or an array of
 * them; most are addressed by an EnvioID, next to inicializarEnvio, which returns an EnvioDTO.
 * Imports are addressed by a RecepcionID, with importarDatos returning an InfoRecepcionEST and
 * separate calls to initialize, update detail records and finalize a reception. Every method
 * declares the checked GeneradorExportacionException.
 */
package ec.com.smx.generadorexportacion.gestor;

import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.dto.id.RecepcionID;
import ec.com.smx.generadorexportacion.estructura.InfoFormatoEST;
import ec.com.smx.generadorexportacion.estructura.InfoRecepcionEST;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;

public interface ManejoArchivoG {
	
	/**
	 * The only export overload addressed by FormatoID instead of EnvioID, so the caller supplies
	 * no envío identifier.
	 */
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners,  FormatoID formatoID, File archivo, String usuario) 
		throws GeneradorExportacionException;
	
	public EnvioDTO inicializarEnvio(FormatoID formatoID, String userID) throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, String usuario) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener listener, EnvioID envioID, File archivo, String usuario) 
		throws GeneradorExportacionException;
	
	/**
	 * PrintStream variants take the extra cerrarAlTerminar flag that the File variants do not
	 * have.
	 */
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioID, PrintStream output, boolean cerrarAlTerminar, String usuario) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener listener, EnvioID envioID, PrintStream output, boolean cerrarAlTerminar, String usuario) 
		throws GeneradorExportacionException;		
	
	/**
	 * Map variants take named parameters in place of a row collection, under the same File or
	 * PrintStream and single-or-array listener combinations.
	 */
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener[] listeners, EnvioID envioID, File file, String usuario) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener listener, EnvioID envioID, File archivo, String usuario)
		throws GeneradorExportacionException;
		
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener[] listeners, EnvioID envioID, PrintStream output, boolean cerrarAlTerminar, String usuario) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener listener, EnvioID envioID, PrintStream output, boolean cerrarAlTerminar, String usuario) 
		throws GeneradorExportacionException;
	
	public RecepcionDTO inicializarRecepcion(FormatoID formatoID, String userID) throws GeneradorExportacionException;
	
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener[] listeners, File file, String usuario)
		throws GeneradorExportacionException;
	
	public void updateDetalleRecepcion(DetalleRecepcionDTO detalleRecepcionDTO) throws GeneradorExportacionException;
	
	public void finalizarRecepcion(RecepcionDTO recepcionDTO) throws GeneradorExportacionException;
	
	/**
	 * The only import overload with a typed Map<String, String> of variables; the other File and
	 * InputStream forms take none.
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener[] listeners, File file, String usuario, Map<String, String> variables)
		throws GeneradorExportacionException;
	
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener listener, File file, String usuario)
		throws GeneradorExportacionException;
	
	/**
	 * @param input
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener[] listeners, InputStream input, String usuario)
		throws GeneradorExportacionException;
	
	/**
	 * @param input
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener listener, InputStream input, String usuario)
		throws GeneradorExportacionException;
	
	/**
	 * Returns an InfoFormatoEST, the holder of a format plus its fields, for the given FormatoID.
	 */
	public InfoFormatoEST findFormatoEstado(FormatoID formatoID)
			throws GeneradorExportacionException;
	
	public InfoFormatoEST transCrearActualizarFormato(InfoFormatoEST info)
	throws GeneradorExportacionException;
	
	public FormatoID findFormatoIDXml() throws GeneradorExportacionException;
	
	/**
	 * Document-driven imports work from a parsed XML specification, a file and a numeroEntrega
	 * string instead of a RecepcionID, and return a Long rather than an InfoRecepcionEST; this
	 * form also takes the connection driver, URL, user and password as plain strings.
	 */
	public Long importarDatos(Document especificacionFormato, File archivo, String numeroEntrega, String conexionDriver, String conexionUrl, String conexionUsuario, String conexionPassword)
		throws GeneradorExportacionException;

	public Long importarDatos(Document especificacionFormato, File archivo, String numeroEntrega, String extraInfo) throws GeneradorExportacionException;
	
	/**
	 * Same argument shape as the File and listener-array export overload, exposed as a separate
	 * entry point.
	 */
	public void transRealizarEnvioEncriptacionJDE(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioID, File file, String usuario) throws GeneradorExportacionException;
	
	/**
	 * Besides GeneradorExportacionException it declares SQLException and plain Exception, so
	 * callers must handle Exception in general; extraInfo is a mutable StringBuilder here, not the
	 * String of the similar overload.
	 */
	public Long transImportarDatosTresNiveles(Document especificacionFormato, File archivo, String numeroEntrega, StringBuilder extraInfo) throws GeneradorExportacionException,SQLException, Exception; 
}
