/*
 * Implements the export and import service by delegating every call to a ManejoArchivoG, which
 * must be injected through setManejoArchivoG before any call. The class adds no logic of its own
 * beyond exception handling. findFormatoIDXml, importarDatos, the Document form of
 * transImportarDatos and transRealizarEnvioEncriptacionJDE rethrow GeneradorExportacionException
 * as is and wrap any other exception in one. The remaining methods let whatever ManejoArchivoG
 * throws reach the caller unchanged. Some methods are renamed on the way through, for example
 * transImportarDatos calls importarDatos and transFinalizarRecepcion calls finalizarRecepcion.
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
import ec.com.smx.generadorexportacion.gestor.ManejoArchivoG;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * <p>The Class GeneradorExportacionSImpl.</p>
 */
public class GeneradorExportacionSImpl implements GeneradorExportacionS{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7413683031971864031L;

	/** The manejo archivo g. */
	private ManejoArchivoG manejoArchivoG;
	

	public ManejoArchivoG getManejoArchivoG() {
		return manejoArchivoG;
	}

	/**
	 * Injection point for the collaborator. If it is never called, the field stays null and every
	 * delegating call fails.
	 */
	public void setManejoArchivoG(ManejoArchivoG manejoArchivoG) {
		this.manejoArchivoG = manejoArchivoG;
	}

	/**
	 * Returns the EnvioDTO that ManejoArchivoG creates for the format and user, unchanged.
	 */
	public EnvioDTO inicializarEnvio(FormatoID formatoID,String usuario)
		throws GeneradorExportacionException{

		return manejoArchivoG.inicializarEnvio(formatoID, usuario);
	
	}

	/**
	 * Passes the objects, listener array, send id, target file and user straight through. Any
	 * GeneradorExportacionException from ManejoArchivoG reaches the caller as is.
	 */
	public void transRealizarEnvioDatos(Collection objetosConsulta,
		GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, 
		String usuario) throws GeneradorExportacionException{
	
		
		
		manejoArchivoG.transRealizarEnvioDatos(objetosConsulta, listeners, envioID,
			archivo,usuario);
		
	}

	/**
	 * Single-listener form. It calls the matching single-listener overload of ManejoArchivoG
	 * instead of wrapping the listener in an array.
	 */
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener listener, EnvioID envioID, File archivo, 
			String usuario) throws GeneradorExportacionException{
		
		manejoArchivoG.transRealizarEnvioDatos(objetosConsulta, listener, envioID,
			archivo,usuario);
		
		
	}

	/**
	 * Stream form. cerrarStreamFinalizar is forwarded untouched, so closing the stream is left to
	 * ManejoArchivoG.
	 */
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener[] listeners, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar, String usuario) throws GeneradorExportacionException{
	
		
		
		manejoArchivoG.transRealizarEnvioDatos(objetosConsulta, listeners, envioID,
			streamSalida,cerrarStreamFinalizar,usuario);
		
	}
	
	/**
	 * Single-listener stream form, forwarded the same way as the array version above.
	 */
	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener listener, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar,String usuario) throws GeneradorExportacionException{
		
		
		
		manejoArchivoG.transRealizarEnvioDatos(objetosConsulta, listener, envioID,
			streamSalida,cerrarStreamFinalizar,usuario);
		
		
	}


	/**** Métodos para enviar datos por ParametrosEnvio ****/

	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, 
			String usuario)
	throws GeneradorExportacionException {
		// Map-based sends pass the parameter map in place of a collection. No objects are supplied
		// here, so the objects sent come from how ManejoArchivoG handles the map.
		manejoArchivoG.transRealizarEnvioDatos(parametros, listeners, envioID, archivo, usuario);
	}


	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener listener, EnvioID envioID, File archivo, 
			String usuario)
	throws GeneradorExportacionException {
		// Single-listener Map form, forwarded to the matching ManejoArchivoG overload.
		manejoArchivoG.transRealizarEnvioDatos(parametros, listener, envioID, archivo, usuario);
	}


	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener[] listeners, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar, String usuario)
	throws GeneradorExportacionException {
		// Stream Map form. The close flag is forwarded as given.
		manejoArchivoG.transRealizarEnvioDatos(parametros, listeners, envioID, streamSalida, cerrarStreamFinalizar, usuario);
	}


	public void transRealizarEnvioDatos(Map parametros,
			GeneracionExportacionListener listener, EnvioID envioID, PrintStream streamSalida, 
			boolean cerrarStreamFinalizar, String usuario)
	throws GeneradorExportacionException {
		// Single-listener stream Map form, with no extra handling.
		manejoArchivoG.transRealizarEnvioDatos(parametros, listener, envioID, streamSalida, cerrarStreamFinalizar, usuario);
	
	}


	/**
	 * Returns the RecepcionDTO from ManejoArchivoG.inicializarRecepcion as is.
	 */
	public RecepcionDTO inicializarRecepcion(FormatoID formatoID,String usuario)
		throws GeneradorExportacionException{
		
		return manejoArchivoG.inicializarRecepcion(formatoID, usuario);
		
	}

	/**
	 * The trans-prefixed import methods map onto ManejoArchivoG.importarDatos with the same
	 * listener and source arguments, and return its InfoRecepcionEST.
	 */
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
		ImportacionListener[] listeners,File archivoParaRecepcionar,String usuario)
			throws GeneradorExportacionException {
		
		return manejoArchivoG.importarDatos(recepcionID, listeners, archivoParaRecepcionar,usuario);

	}

	/**
	 * Single-listener File import, forwarded without wrapping.
	 */
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
			ImportacionListener listener,File archivoParaRecepcionar,String usuario)
				throws GeneradorExportacionException {
			
			return manejoArchivoG.importarDatos(recepcionID, listener, archivoParaRecepcionar,usuario);

		}

	/**
	 * InputStream import with a listener array. How the stream is read is left to ManejoArchivoG.
	 */
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
			ImportacionListener[] listeners,InputStream streamPorRecepcionarDatos,String usuario)
				throws GeneradorExportacionException {
			
			return manejoArchivoG.importarDatos(recepcionID, listeners, streamPorRecepcionarDatos,usuario);
			
	}

	/**
	 * Single-listener InputStream import, forwarded the same way.
	 */
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionID,
			ImportacionListener listener, InputStream streamPorRecepcionarDatos,String usuario)
				throws GeneradorExportacionException {
		
		return manejoArchivoG.importarDatos(recepcionID, listener, streamPorRecepcionarDatos,usuario);
	}
	
	
	/**
	 * Forwards to updateDetalleRecepcion under a different name, with no exception wrapping added.
	 */
	public void transActualizarDetalleRecepcion(DetalleRecepcionDTO registro)throws GeneradorExportacionException{
		manejoArchivoG.updateDetalleRecepcion(registro);
	}
	
	/**
	 * Forwards to finalizarRecepcion under a different name.
	 */
	public void transFinalizarRecepcion(RecepcionDTO recepcionDTO)throws GeneradorExportacionException{
		manejoArchivoG.finalizarRecepcion(recepcionDTO);
	}

	public FormatoID findFormatoIDXml()throws GeneradorExportacionException {
		try {
			// Reads the collaborator through its getter, which returns the same field the other
			// methods use directly.
			return getManejoArchivoG().findFormatoIDXml();
		}catch ( GeneradorExportacionException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneradorExportacionException(e);
		}
	}

	public Long importarDatos(Document especificacionXML,
			File archivoParaRecepcionar, String numeroEntrega, 
			String conexionDriver, String conexionUrl, String conexionUsuario, String conexionPassword) throws GeneradorExportacionException {
		try{
			// Connection settings go to ManejoArchivoG exactly as given, and its Long result is
			// returned unchanged.
			return getManejoArchivoG().importarDatos(especificacionXML,
					archivoParaRecepcionar, numeroEntrega,
					conexionDriver, conexionUrl, conexionUsuario, conexionPassword);
		}catch (GeneradorExportacionException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneradorExportacionException(e);
		}
	}

	public void transRealizarEnvioDatos(Collection objetosConsulta,
			GeneracionExportacionListener[] listeners, FormatoID formatoID,
			File archivo, String usuario) throws GeneradorExportacionException {
		// FormatoID form, passed through with no wrapping, unlike the XML and JDE methods.
		manejoArchivoG.transRealizarEnvioDatos(objetosConsulta, listeners, formatoID,
				archivo,usuario);
		
		
	}

	public void transImportarDatos(Document especificacionXML, 
			File archivoParaRecepcionar, String numeroEntrega, String extraInfo) throws GeneradorExportacionException{
		// Uses the same rethrow-or-wrap handling as findFormatoIDXml, and forwards extraInfo as
		// the last argument.
		try{
			manejoArchivoG.importarDatos(especificacionXML,
					archivoParaRecepcionar, numeroEntrega, extraInfo);
		}catch (GeneradorExportacionException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneradorExportacionException(e);
		}
		
	}

	public void transRealizarEnvioEncriptacionJDE(Collection objetosConsulta,
			GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, String usuario)
			throws GeneradorExportacionException {
		
		// Uses the same rethrow-or-wrap handling, applied to the JDE send, so runtime errors from
		// the delegate also arrive as GeneradorExportacionException.
		try{
			manejoArchivoG.transRealizarEnvioEncriptacionJDE(objetosConsulta, listeners, 
				envioID, archivo,usuario);
		}catch (GeneradorExportacionException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneradorExportacionException(e);
		}
		
		
	}

}
