/*
 * Wraps a GeneradorExportacionS looked up by bean name from GeneradorExportacionFactory and
 * forwards each export (envío) and import (recepción) call to it. Overloads that take listeners
 * pass them straight through. Overloads without a listener argument copy one of the instance's own
 * lists into an array at call time and forward that array. Export listeners are managed with
 * addListener and clearListeners, so they must be registered before the send that should notify
 * them. Import listeners come from a separate list. Outside the constructor and main nothing is
 * caught, so whatever the delegate throws reaches the caller unchanged.
 */
package ec.com.smx.generadorexportacion.util;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.dto.id.RecepcionID;
import ec.com.smx.generadorexportacion.estructura.InfoRecepcionEST;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.factory.GeneradorExportacionFactory;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;
import ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Facade de servicios para realizar exportaciones. Permite simplificar la labor
 * de los clientes para realizar exportaciones. El aspecto mas
 * importante de esta clase está en que provee una sola interface para realizar
 * exportaciones de objetos simples o cualquier objeto que necesite ser
 * exportado a través de un formato.
 * 
 */
public class GeneradorExportacionService implements GeneradorExportacionS {
	/**
	 * Fixed serialization id; keep it unchanged if serialized instances must stay readable across
	 * builds.
	 */
	private static final long serialVersionUID = 6753813106528775348L;
	
	/**
	 * Delegate that does the real work; assigned only in the constructor, so every forwarding
	 * method depends on that lookup having produced a usable bean.
	 */
	private GeneradorExportacionS servicio;
	/**
	 * Raw list of GeneracionExportacionListener objects added through addListener; read only by
	 * the send overloads that take no listener argument.
	 */
	private ArrayList listeners;
	/**
	 * Raw list of ImportacionListener objects used by the import overloads without a listener
	 * argument; kept apart from the export listeners, so clearing one list leaves the other
	 * intact.
	 */
	private ArrayList importacionListeners;

	public GeneradorExportacionService() throws GeneradorExportacionException {
		listeners = new ArrayList();
		importacionListeners = new ArrayList();		
		// A failed lookup or a bean of the wrong type (the cast throws ClassCastException) is
		// logged and rethrown wrapped, so construction aborts instead of returning a facade
		// without its delegate.
		try {
			servicio = (GeneradorExportacionS) GeneradorExportacionFactory.getBean("generadorExportacionServicioTrans");
		} catch (Exception ex) {
			LogFramework.getLogger().error("Error", ex);
			throw new GeneradorExportacionException("Error al obtener el servicio generadorExportacionServicioTrans", ex);
		}
	}

	/**
	 * Pure pass-through; the facade adds no validation, defaults or state of its own.
	 */
	public EnvioDTO inicializarEnvio(FormatoID formatoId, String usuario)
			throws GeneradorExportacionException {		
		return servicio.inicializarEnvio(formatoId, usuario);
	}

	/**
	 * This and the following explicit-listener overloads forward the given listeners as they are
	 * and ignore the listeners registered on this instance.
	 */
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioId,
			File file, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(datos, listeners, envioId, file,
				usuario);
	}

	/**
	 * Single-listener form of the same call; turning the one listener into whatever the delegate
	 * needs is left to the delegate.
	 */
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener listener, EnvioID envioId,
			File file, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(datos, listener, envioId, file,
				usuario);
	}
	
	/**
	 * With a PrintStream, whether the stream is closed after writing is decided by the delegate
	 * according to cerrarAlTerminar.
	 */
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioId,
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(datos, listeners, envioId,
				printStream, cerrarAlTerminar, usuario);
	}
	
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener listener, EnvioID envioId,
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(datos, listener, envioId,
				printStream, cerrarAlTerminar, usuario);
	}	

	/**
	 * Map-based variants send a parameter map instead of a data collection, with the same file or
	 * stream and single or array listener combinations.
	 */
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener[] listeners, EnvioID envioId,
			File file, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(parametros, listeners, envioId, file,
				usuario);
	}

	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener listener, EnvioID envioId,
			File file, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(parametros, listener, envioId, file,
				usuario);
	}
	
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener[] listeners, EnvioID envioId,
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(parametros, listeners, envioId,
				printStream, cerrarAlTerminar, usuario);
	}
	
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener listener, EnvioID envioId,
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		servicio.transRealizarEnvioDatos(parametros, listener, envioId,
				printStream, cerrarAlTerminar, usuario);
	}
	
	/**
	 * Clears only the export listeners; importacionListeners is untouched.
	 */
	public void clearListeners() {
		listeners.clear();
	}
	
	public void addListener(GeneracionExportacionListener listener) {
		// The duplicate check uses the listener's equals, so adding the same instance twice keeps
		// one entry and its notifications are not doubled.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void transRealizarEnvioDatos(Collection datos, EnvioID envioId,
			File file, String usuario)
			throws GeneradorExportacionException {
		// Snapshot taken on every call: with two listeners added, a two-element array is
		// forwarded; with none, an empty array rather than null. Listeners added afterwards do not
		// affect this send.
		GeneracionExportacionListener listenerArray[] = new GeneracionExportacionListener[listeners.size()];
		// toArray fills the presized array in list order, which is registration order, so the
		// delegate receives the listeners in the order they were added.
		listeners.toArray(listenerArray);
		servicio.transRealizarEnvioDatos(datos, listenerArray, envioId, file,
				usuario);		
	}
	
	public void transRealizarEnvioEncriptacionJDE(Collection datos, EnvioID envioId,
			File file, String usuario)
			throws GeneradorExportacionException {
		GeneracionExportacionListener listenerArray[] = new GeneracionExportacionListener[listeners.size()];
		listeners.toArray(listenerArray);
		// Same snapshot of registered listeners, but routed to the delegate's JDE encryption send
		// instead of the plain one.
		servicio.transRealizarEnvioEncriptacionJDE(datos, listenerArray, envioId, file,
				usuario);		
	}
	
	public void transRealizarEnvioDatos(Collection datos, EnvioID envioId,
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		GeneracionExportacionListener listenerArray[] = new GeneracionExportacionListener[listeners.size()];
		listeners.toArray(listenerArray);
		servicio.transRealizarEnvioDatos(datos, listenerArray, envioId,
				printStream, cerrarAlTerminar, usuario);
	}
	
	public void transRealizarEnvioDatos(Map parametros, EnvioID envioId,
			File file, String usuario)
			throws GeneradorExportacionException {
		GeneracionExportacionListener listenerArray[] = new GeneracionExportacionListener[listeners.size()];
		listeners.toArray(listenerArray);
		// Map counterpart of the snapshot pattern used for collections.
		servicio.transRealizarEnvioDatos(parametros, listenerArray, envioId, file,
				usuario);		
	}
	
	public void transRealizarEnvioDatos(Map parametros, EnvioID envioId,
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		GeneracionExportacionListener listenerArray[] = new GeneracionExportacionListener[listeners.size()];
		listeners.toArray(listenerArray);
		servicio.transRealizarEnvioDatos(parametros, listenerArray, envioId,
				printStream, cerrarAlTerminar, usuario);
	}
	
	/**
	 * Demonstration entry point that builds two listeners logging every notification at error
	 * level and prepares a FormatoID. It then imports from a local file with a null RecepcionID
	 * through the overload that uses importacionListeners.
	 */
	public static void main(String[] args) throws GeneradorExportacionException {
		GeneracionExportacionListener l1 = new GeneracionExportacionListener() {
			
			public void recibirNotificacionInclusionObjeto(EnvioDTO envio, Object objectoIncluido,
					Date fechaHoraInclusion)
					throws GeneradorExportacionException {			
				// envio.getId() is dereferenced, so these listeners expect a non-null envío
				// carrying an id.
				LogFramework.getLogger().error("El listener 1 se ha enterado que el envio " + envio.getId().getCodigoEnvio() + " ha procesado al objeto " + objectoIncluido);
			}
			
			public void recibirNotificacionFinalizacionExitosaEnvio(EnvioDTO envio, Collection objetos,
					Date fechaHoraFinalizacion)
					throws GeneradorExportacionException {
				LogFramework.getLogger().error("El listener 1 se ha enterado que el envio " + envio.getId().getCodigoEnvio() + " ha finalizado exitosamente");
			}
			
			public void recibirNotificacionErrorEnvio(EnvioDTO envio, Collection objetosProcesados,
					Object objetoError, Throwable error, Date fechaHoraOcurrencia)
					throws GeneradorExportacionException {
				LogFramework.getLogger().error("El listener 1 se ha enterado que el envio " + envio.getId().getCodigoEnvio() + " ha fallado despu\u00e9s de procesar " + objetosProcesados.size() + " objetos");
				LogFramework.getLogger().error("Error", error);
			}
		};
		
		GeneracionExportacionListener l2 = new GeneracionExportacionListener() {
			
			public void recibirNotificacionInclusionObjeto(EnvioDTO envio, Object objectoIncluido,
					Date fechaHoraInclusion)
					throws GeneradorExportacionException {			
				LogFramework.getLogger().error("El listener 2 se ha enterado que el envio " + envio.getId().getCodigoEnvio() + " ha procesado al objeto " + objectoIncluido);
			}
			
			public void recibirNotificacionFinalizacionExitosaEnvio(EnvioDTO envio, Collection objetos,
					Date fechaHoraFinalizacion)
					throws GeneradorExportacionException {
				LogFramework.getLogger().error("El listener 2 se ha enterado que el envio " + envio.getId().getCodigoEnvio() + " ha finalizado exitosamente");
			}
			
			public void recibirNotificacionErrorEnvio(EnvioDTO envio, Collection objetosProcesados,
					Object objetoError, Throwable error, Date fechaHoraOcurrencia)
					throws GeneradorExportacionException {
				LogFramework.getLogger().error("El listener 2 se ha enterado que el envio " + envio.getId().getCodigoEnvio() + " ha fallado despu\u00e9s de procesar " + objetosProcesados.size() + " objetos");
				LogFramework.getLogger().error("Error", error);
			}
		};

		GeneradorExportacionService gen = new GeneradorExportacionService();
		FormatoID formatoId = new FormatoID();
		formatoId.setCodigoCompania(1);
		formatoId.setCodigoSistema("VPI");
		formatoId.setCodigoFormato("R_USU_2");
		try {
			File file = new File("C:\\archivoEntrada.txt");
			// With null first and a File second, Java selects the (RecepcionID, File, String)
			// overload, because File does not match the InputStream variant.
			gen.transImportarDatos(null, file, "usuario.prueba");
		} catch (Exception ex) {
			// Any Exception, including the wrapped ones coming from the delegate, is only logged,
			// so main ends normally.
			LogFramework.getLogger().error("Error", ex);
		}
	}

	public RecepcionDTO inicializarRecepcion(FormatoID formatoId,
			String usuario) throws GeneradorExportacionException {
		return servicio.inicializarRecepcion(formatoId, usuario);
	}
	
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionId,
			ImportacionListener[] listeners, File file, String usuario)
			throws GeneradorExportacionException {
		// Import overloads with explicit listeners return the delegate's InfoRecepcionEST
		// untouched and ignore importacionListeners.
		return servicio.transImportarDatos(recepcionId, listeners, file, usuario);		
	}

	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionId,
			ImportacionListener listener, File file, String usuario)
			throws GeneradorExportacionException {
		return servicio.transImportarDatos(recepcionId, listener, file, usuario);		
	}

	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionId,
			ImportacionListener[] listeners, InputStream inputStream, String usuario)
			throws GeneradorExportacionException {
		return servicio.transImportarDatos(recepcionId, listeners, inputStream, usuario);		
	}

	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionId,
			ImportacionListener listener, InputStream inputStream, String usuario)
			throws GeneradorExportacionException {
		return servicio.transImportarDatos(recepcionId, listener, inputStream, usuario);		
	}	
	
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionId,
			File file, String usuario)
			throws GeneradorExportacionException {
		// Snapshot of importacionListeners at call time, forwarded as an array; an empty list
		// yields an empty array, not null.
		ImportacionListener listenerArray[] = new ImportacionListener[importacionListeners.size()];		
		importacionListeners.toArray(listenerArray);
		return servicio.transImportarDatos(recepcionId, listenerArray, file, usuario);		
	}
	
	public InfoRecepcionEST transImportarDatos(RecepcionID recepcionId,
			InputStream inputStream, String usuario)
			throws GeneradorExportacionException {
		ImportacionListener listenerArray[] = new ImportacionListener[importacionListeners.size()];		
		importacionListeners.toArray(listenerArray);
		// Stream counterpart of the file import above, using the same per-call snapshot.
		return servicio.transImportarDatos(recepcionId, listenerArray, inputStream, usuario);		
	}

	/* (non-Javadoc)
	 * @see ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS#findFormatoIDXml()
	 */
	public FormatoID findFormatoIDXml() throws GeneradorExportacionException {
		// Pass-through; the format id returned comes entirely from the delegate.
		return servicio.findFormatoIDXml();		
	}

	/* (non-Javadoc)
	 * @see ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS#importarDatos(org.w3c.dom.Document, java.io.File, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Long importarDatos(Document especificacionFormato, File file, String numeroEntrega, String conexionDriver, String conexionUrl, String conexionUsuario, String conexionPassword)
			throws GeneradorExportacionException {
		// Driver, URL, user and password are handed on untouched; the facade neither opens nor
		// checks any connection.
		return servicio.importarDatos(especificacionFormato, file, numeroEntrega, conexionDriver, conexionUrl, conexionUsuario, conexionPassword);
	}
	/* (non-Javadoc)
	 * @see ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS#transRealizarEnvioDatos(java.util.Collection, ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener[], ec.com.smx.generadorexportacion.dto.id.FormatoID, java.io.File, java.lang.String)
	 */
	public void transRealizarEnvioDatos(Collection datos,
			GeneracionExportacionListener[] listeners, FormatoID formatoid, File file, String usuario)
			throws GeneradorExportacionException {
		// Unlike the other send overloads, this one identifies the target by FormatoID instead of
		// EnvioID.
		servicio.transRealizarEnvioDatos(datos, listeners, formatoid, file, usuario);
		
	}

	/**
	 * Document-driven import that returns nothing, whereas the other transImportarDatos overloads
	 * return an InfoRecepcionEST.
	 */
	public void transImportarDatos(Document document,
			File fileArchivoEnProceso, String numeroEntrega, String extraInfo) throws GeneradorExportacionException {
		servicio.transImportarDatos(document, fileArchivoEnProceso, numeroEntrega, extraInfo);
		
	}	

	public void transActualizarDetalleRecepcion(DetalleRecepcionDTO registro) throws GeneradorExportacionException {
		// Pass-through; no ordering relative to transFinalizarRecepcion is enforced here.
		servicio.transActualizarDetalleRecepcion(registro);
		
	}

	public void transFinalizarRecepcion(RecepcionDTO recepcionDTO) throws GeneradorExportacionException {
		servicio.transFinalizarRecepcion(recepcionDTO);		
	}

	/**
	 * Behaves like the three-argument JDE overload above, building its array from the same
	 * registered list.
	 */
	public void transRealizarEnvioEncriptacionJDE(Collection datos, GeneracionExportacionListener[] listeners,
			EnvioID envioId, File file, String usuario) throws GeneradorExportacionException {
		// Se usan los listeners registrados en la instancia
		GeneracionExportacionListener listenerArray[] = new GeneracionExportacionListener[this.listeners.size()];
		this.listeners.toArray(listenerArray);
		servicio.transRealizarEnvioEncriptacionJDE(datos, listenerArray, envioId, file,
				usuario);		
		
	}
}
