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
	
	public void transRealizarEnvioDatos(Collection collTodo, GeneracionExportacionListener[] listeners,  FormatoID formatoID, File archivo, String nombreArchivo) 
		throws GeneradorExportacionException;
	
	public EnvioDTO inicializarEnvio(FormatoID formatoID, String userID) throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Collection collCabecera, GeneracionExportacionListener[] listeners, EnvioID envioID, File archivo, String nombreArchivo) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Collection collCabecera, GeneracionExportacionListener listeners, EnvioID envioID, File archivo, String nombreArchivo) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Collection collCabecera, GeneracionExportacionListener[] listeners, EnvioID envioID, PrintStream output, boolean incluirCabeceras, String delimitadorRegistro) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Collection collCabecera, GeneracionExportacionListener listener, EnvioID envioID, PrintStream output, boolean incluirCabeceras, String delimitadorRegistro) 
		throws GeneradorExportacionException;		
	
	public void transRealizarEnvioDatos(Map mapCabecera, GeneracionExportacionListener[] listener, EnvioID envioID, File file, String user) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Map mapCabecera, GeneracionExportacionListener listeners, EnvioID envioID, File archivo, String nombreArchivo)
		throws GeneradorExportacionException;
		
	public void transRealizarEnvioDatos(Map mapCabecera, GeneracionExportacionListener[] listener, EnvioID envioID, PrintStream output, boolean incluyeEncabezados, String delimitadorCampo) 
		throws GeneradorExportacionException;
	
	public void transRealizarEnvioDatos(Map mapCabecera, GeneracionExportacionListener listeners, EnvioID envioID, PrintStream output, boolean incluyeEncabezados, String delimitadorCampo) 
		throws GeneradorExportacionException;
	
	public RecepcionDTO inicializarRecepcion(FormatoID formatoID, String userID) throws GeneradorExportacionException;
	
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener[] listeners, File file, String nombreArchivo)
		throws GeneradorExportacionException;
	
	public void updateDetalleRecepcion(DetalleRecepcionDTO detalleRecepcionDTO) throws GeneradorExportacionException;
	
	public void finalizarRecepcion(RecepcionDTO recepcionDTO) throws GeneradorExportacionException;
	
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener[] listeners, File file, String nombreArchivo, Map<String, String> mapUsuarioNombreArchivoADescargar)
		throws GeneradorExportacionException;
	
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener listener, File file, String nombreArchivo)
		throws GeneradorExportacionException;
	
	/**
	 * @param input
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener[] listeners, InputStream input, String nombreArchivo)
		throws GeneradorExportacionException;
	
	/**
	 * @param input
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcionID, ImportacionListener listener, InputStream input, String nombreArchivo)
		throws GeneradorExportacionException;
	
	public InfoFormatoEST findFormatoEstado(FormatoID formatoID)
			throws GeneradorExportacionException;
	
	public InfoFormatoEST transCrearActualizarFormato(InfoFormatoEST info)
	throws GeneradorExportacionException;
	
	public FormatoID findFormatoIDXml() throws GeneradorExportacionException;
	
	public Long importarDatos(Document document, File file, String nombreArchivo, String urlServicioWeb, String parametros, String metodo, String nombreTabla)
		throws GeneradorExportacionException;

	public Long importarDatos(Document document, File file, String nombreArchivo, String nombreTabla) throws GeneradorExportacionException;
	
	public void transRealizarEnvioEncriptacionJDE(Collection dataCollection, GeneracionExportacionListener[] listeners, EnvioID envioID, File file, String nombreArchivo) throws GeneradorExportacionException;
	
	public Long transImportarDatosTresNiveles(Document document, File file, String nombreArchivo, StringBuilder sbLogRevisionDatos) throws GeneradorExportacionException,SQLException, Exception; 
}
