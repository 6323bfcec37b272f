/*
 * Service contract for exporting data to files and importing files back. inicializarEnvio creates
 * an EnvioDTO for a format. The transRealizarEnvioDatos overloads take an EnvioID plus either a
 * ready collection of objects or a Map of parameters, one listener or an array, and a File or a
 * PrintStream. Imports mirror this with inicializarRecepcion and the transImportarDatos overloads,
 * which return an InfoRecepcionEST and can be followed by detail updates and
 * transFinalizarRecepcion. Separate methods import using an XML specification Document.
 */
package ec.com.smx.generadorexportacion.servicio;

import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.dto.id.RecepcionID;
import ec.com.smx.generadorexportacion.estructura.InfoRecepcionEST;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;

public interface GeneradorExportacionS extends Serializable {

	/**
	 * String constants naming a transactional and a non-transactional mode.
	 */
	public static final String MODO_TRANSACCION = "MODO_TRANSACCION";
	public static final String MODO_NO_TRANSACCION = "MODO_NO_TRANSACCION";

	public EnvioDTO inicializarEnvio(FormatoID formatoID, String usuario) throws
		GeneradorExportacionException;
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, 
			String usuario) throws GeneradorExportacionException;
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener listener, EnvioID envioID, File archivo, 
			String usuario) throws GeneradorExportacionException;
	/**
	 * The PrintStream overloads add a cerrarStreamFinalizar flag. The File overloads have no such
	 * flag because the caller hands over no stream.
	 */
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener[] listeners, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar, String usuario) throws GeneradorExportacionException;
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener listener, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar, String usuario) throws GeneradorExportacionException;

	/**
	 * These four overloads mirror the Collection ones, but take a Map of parameters instead of the
	 * objects to export.
	 */
	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, 
			String usuario) throws GeneradorExportacionException;
	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener listener, EnvioID envioID, File archivo, 
			String usuario) throws GeneradorExportacionException;
	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener[] listeners, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar, String usuario) throws GeneradorExportacionException;
	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener listener, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar, String usuario) throws GeneradorExportacionException;
	
	public RecepcionDTO inicializarRecepcion(FormatoID formatoID, String usuario)
		throws GeneradorExportacionException;
	
	/**
	 * The import overloads vary by one listener or an array, and by a File or an InputStream as
	 * the source. Each returns an InfoRecepcionEST.
	 */
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
		ImportacionListener[] listeners, File archivoParaRecepcionar, String usuario)
		throws GeneradorExportacionException;
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
		ImportacionListener[] listeners, InputStream streamPorRecepcionarDatos, String usuario)
		throws GeneradorExportacionException;
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
		ImportacionListener listener, File archivoParaRecepcionar, String usuario)
		throws GeneradorExportacionException;
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
		ImportacionListener listener, InputStream streamPorRecepcionarDatos, String usuario)
		throws GeneradorExportacionException;
	
	/**
	 * Updates a single reception detail record on its own, outside an import run.
	 */
	public void transActualizarDetalleRecepcion(DetalleRecepcionDTO registro)
		throws GeneradorExportacionException;
	
	public void transFinalizarRecepcion(RecepcionDTO recepcionDTO)throws GeneradorExportacionException;
	
	public FormatoID findFormatoIDXml() throws GeneradorExportacionException;

	/**
	 * Takes the JDBC driver, URL, user and password as separate strings, together with the XML
	 * specification and the data file, and returns a Long.
	 */
	public Long importarDatos(Document especificacionXML,
			File archivoParaRecepcionar, String numeroEntrega, 
			String conexionDriver, String conexionUrl, String conexionUsuario, String conexionPassword) throws GeneradorExportacionException;

	/**
	 * Unlike importarDatos above, this takes no connection settings, returns nothing, and accepts
	 * an extra information string.
	 */
	public void transImportarDatos(Document especificacionXML,
			File archivoParaRecepcionar, String numeroEntrega, String extraInfo) throws GeneradorExportacionException;

	/**
	 * The only send overload that takes a FormatoID instead of an EnvioID.
	 */
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener[] listeners, FormatoID formatoID,
			File archivo, String usuario) throws GeneradorExportacionException; 
	
	/**
	 * Same parameters as the first transRealizarEnvioDatos overload, but declared as a separate
	 * operation.
	 */
	public void transRealizarEnvioEncriptacionJDE(Collection objetosConsulta,
			GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, 
			String usuario) throws GeneradorExportacionException;
	
}
