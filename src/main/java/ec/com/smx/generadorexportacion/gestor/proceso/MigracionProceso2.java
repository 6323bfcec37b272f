/*
 * Loads a delimited text file into database tables following an XML layout whose root attributes
 * give file-wide settings and whose section elements (header, detail, totals, and a footer in the
 * three-level flow) give target tables and ordered field definitions. After init, iniciar or
 * iniciarTresNiveles copies root settings into the shared datosClave map, unzips the file when
 * flagged, builds the definition map, then streams lines. The first column of each line picks the
 * section, and a register method validates, converts and truncates columns before passing CampoDTO
 * lists to ManejoArchivoP. The header sequence, the detail counter and the identifier lists
 * persist in fields across lines.
 */
package ec.com.smx.generadorexportacion.gestor.proceso;

import com.Ostermiller.util.BadDelimeterException;
import com.Ostermiller.util.CSVParser;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.factory.FrameworkFactory;
import ec.com.smx.framework.gestor.ISequenceGestor;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.migracion.dto.CampoDTO;
import ec.com.smx.generadorexportacion.migracion.dto.DefinicionCampoDTO;
import ec.com.smx.generadorexportacion.persistencia.ManejoArchivoP;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MigracionProceso2
{
	//Variables Globales
	String 						tablaDestinoCabecera;
	/**
	 * Target table names per section, read from the section elements. In the two-level flow
	 * tablaDestinoTotales comes from a message value; in the three-level flow it comes from a
	 * section attribute.
	 */
	String 						tablaDestinoDetalle;
	String 						tablaDestinoTotales;
	String 						tablaDestinoPie;
	/**
	 * Date pattern from the root element. It formats the delivery date in iniciar and is the
	 * pattern validarCampo checks date columns against.
	 */
	String 						formatoFecha;
	/**
	 * Parent directory of the input file plus the configured separator, so directorio +
	 * nombreArchivo is the full path that obtenerCamposArchivoXDelimitador opens.
	 */
	String 						directorio;
	/**
	 * Starts as the given file name and is replaced by the name returned from unzip when the
	 * layout marks the file as zipped.
	 */
	String 						nombreArchivo;
	Document 					formatoArchivo;
	String 						entregaNo;
	
	/**
	 * Field definitions keyed by their running order as a string ("1", "2", ...), filled by
	 * obtenerDefinicionCampos from every section. A repeated order overwrites the earlier
	 * definition, so orders must be unique across sections.
	 */
	Map<String, DefinicionCampoDTO>	campos = new HashMap<String, DefinicionCampoDTO>();
	/**
	 * Maps an order number to a CampoDTO whose etiqueta is the destination column and whose valor
	 * is the declared type. validarCampo fills it while a line is validated, and the register
	 * methods read it right after to pick each column's target and conversion.
	 */
	Map<Integer, CampoDTO>	camposDestino = new HashMap<Integer, CampoDTO>();
	
	/**
	 * Created lazily from FrameworkFactory on the first three-level header line, then reused for
	 * later ones.
	 */
	ISequenceGestor		     	sequenceGestor;
	
	/**
	 * Shared store holding root settings, control column names, identifier keys and the per-line
	 * lists and errors. The whole map is passed to each insert call, so anything put here reaches
	 * ManejoArchivoP.
	 */
	Map<String, Object>         datosClave = new HashMap<String, Object>();
	String 						zip;
	/**
	 * Field counts per section, as returned by numeroElementos. Together they give each section's
	 * starting order.
	 */
	int 						numeroCamposCabecera;
	int 						numeroCamposDetalle;
	int 						numeroCamposTotal;
	int 						numeroCamposPie;
	/**
	 * Starting order of each section as a string. The header always starts at "1", and each later
	 * section starts one past the sum of the earlier counts.
	 */
	String 						ordenCabecera;
	String 						ordenDetalle;
	String 						ordenTotales;
	String 						ordenPie;
	/**
	 * Persistence helper used for every insert, sequence lookup, equivalence check and cleanup,
	 * always paired with conexion; both come from init.
	 */
	ManejoArchivoP 				migracionConexion;
	Connection 					conexion;

	/**
	 * Destination names of fields flagged as identifiers, in definition order. Each name is also a
	 * datosClave key that maps to itself.
	 */
	ArrayList<Object>           etiquetaCampoIdentificadorList = new ArrayList<Object>();
	/**
	 * Identifier fields collected since the last header line. A new list is created on each header
	 * line and published in datosClave as listaCamposIdentificadores.
	 */
	ArrayList<CampoDTO>         camposIndentificadoresList;
	/**
	 * Next free index in etiquetaCampoIdentificadorList; it grows across all sections and is never
	 * reset.
	 */
	int 						posicionIdentificador = 0;

	/**
	 * Destination names of fields flagged as additional. Entry k is stored in datosClave under the
	 * name followed by k; for example, a field X at position 0 uses the key X0.
	 */
	ArrayList<Object>           etiquetaCampoAdicionalCabeceraList = new ArrayList<Object>();
	/**
	 * Additional header fields collected since the last header line, renewed on each header line
	 * and published as listaCamposAdicionales.
	 */
	ArrayList<CampoDTO>         camposAdicionalesCabeceraList;
	int 						posicionCampoAdicionalCabecera = 0;

	/**
	 * Detail counter starting at 1 and incremented after every detail line. It is never reset by a
	 * new header, so detail numbers run across the whole file.
	 */
	long 						secDetalle = 1;
	String 						nombreCampoAdicionalCabecera = null;
	
	/**
	 * Shared header sequence field. It is set on each header line and added as the first field of
	 * every record, so detail, totals and footer rows carry the sequence of the header above them.
	 * Both iniciar methods return its value.
	 */
	CampoDTO 					secuencialCabecera = new CampoDTO();
	/**
	 * Footer sequence field, refilled on every footer line and added after the header sequence.
	 */
	CampoDTO 					secuencialPie = new CampoDTO();

	/**
	* @param archivo archivo a migrar
	* @param formato documento xml con el formato del archivo
	*/
	public void init(File archivo, Document 	formato, String numeroEntrega, ManejoArchivoP conexionP, Connection conexion){
		// Must run before iniciar or iniciarTresNiveles, since the file path, layout, delivery
		// number and database handles used there all come from here. No file content is read at
		// this point.
		this.directorio 	= archivo.getParent() + GeneradorExportacionMessages.getString("delimitadorDirectorio"); 
		this.nombreArchivo 	= archivo.getName();
		this.formatoArchivo = formato;
		this.entregaNo 		= numeroEntrega;
		this.migracionConexion = conexionP;
		this.conexion = conexion;
	}

	/**
	* @return secuencial de la cabecera
	* @throws GeneradorExportacionException
	*/
	public Long iniciar() throws GeneradorExportacionException{
		
		LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
		LogFramework.getLogger().error(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("iniciarContenidoFormato"));
		LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");

		//Obtiene el elemento raiz del documento
		Element elemento = formatoArchivo.getDocumentElement();
		// The zip flag is upper-cased, so the comparison with valorAfirmacion below does not
		// depend on the case written in the layout.
		zip = elemento.getAttribute(GeneradorExportacionMessages.getString("atributoArchivoZip")).toUpperCase();
		formatoFecha = elemento.getAttribute(GeneradorExportacionMessages.getString("atributoFormatoFecha"));
		// The code and description values keep their case, while the column-name attributes below
		// are upper-cased.
		datosClave.put("codigoArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCodigoArchivo")));
		datosClave.put("codigoFormato", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoTipoProceso")));
		// nombreArchivo is stored before the unzip step, so records carry the name of the file as
		// delivered rather than the name of the extracted file.
		datosClave.put("numeroEntrega", entregaNo);
		datosClave.put("nombreArchivo", nombreArchivo);
		datosClave.put("pathArchivo", directorio);

		// Only the first character of this value becomes the CSV delimiter in
		// obtenerCamposArchivoXDelimitador.
		datosClave.put("delimitadorCampos", elemento.getAttribute(GeneradorExportacionMessages.getString("delimitadorCampos")));

		datosClave.put("campoIdentificador", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoIdentificador")).toUpperCase());
		datosClave.put("campoNivelEstructura", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNivelEstructura")).toUpperCase());
		datosClave.put("campoCodigoArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoCodigoArchivo")).toUpperCase());
		datosClave.put("campoNumeroEntrega", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNumeroEntrega")).toUpperCase());
		datosClave.put("campoFechaEntrega", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoFechaEntrega")).toUpperCase());
		datosClave.put("campoNumeroLinea", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNumeroLinea")).toUpperCase());
		datosClave.put("campoEstadoRegistro", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoEstadoRegistro")).toUpperCase());
		datosClave.put("campoNombreArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNombreArchivo")).toUpperCase());
		datosClave.put("campoPathArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoPathArchivo")).toUpperCase());
		datosClave.put("campoCodigoFormato", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoCodigoFormato")).toUpperCase());
		datosClave.put("campoObservacion", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoObservacion")).toUpperCase());
		datosClave.put("descripcionFormato", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoDescripcionArchivo")));
		// This attribute holds a column name and a value separated by delimitadorValorDefecto. The
		// column is the trimmed text before the last delimiter, and the value is the trimmed text
		// after the first one. The attribute must contain the delimiter: otherwise lastIndexOf
		// gives -1 and substring(0, -1) throws.
		String campoEstadoProceso = elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoEstadoProceso")).toUpperCase();
		datosClave.put("campoEstadoProceso", campoEstadoProceso.substring(0, campoEstadoProceso.lastIndexOf(GeneradorExportacionMessages.getString("delimitadorValorDefecto"))).trim());
		datosClave.put("valorEstadoProceso", campoEstadoProceso.substring(campoEstadoProceso.indexOf(GeneradorExportacionMessages.getString("delimitadorValorDefecto")) + 1, campoEstadoProceso.length()).trim());
		datosClave.put("campoFechaProceso", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoFechaProceso")).toUpperCase());
		
		LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.iniciar:" + ".Codigo del archivo: " + ((String) datosClave.get("codigoArchivo")));
		LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.iniciar:" + ".Codigo del formato: " + ((String) datosClave.get("codigoFormato")));
		LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.iniciar:" + ".Descripcion del formato: " + ((String) datosClave.get("descripcionFormato")));
		LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.iniciar:" + ".Archivo zip: " + zip);
		LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.iniciar:" + ".Formato de la fecha: " + formatoFecha);
		
		//Si el archivo esta zipeado.
		if(zip!=null && GeneradorExportacionMessages.getString("valorAfirmacion").equalsIgnoreCase(zip))
		{
			// unzip returns the extracted file name, and from here on that file is the one
			// validated and read. Any failure is wrapped in GeneradorExportacionException.
			try {
				nombreArchivo = GeneradorExportacionUtil.unzip(directorio, nombreArchivo);
			} catch (Exception e) {
				throw new GeneradorExportacionException(MigracionProceso2.class.getName() + ":. \n" + e.getMessage(),e);
			}
		}

		// Parameters must load before reading, because leerRegistro depends on campos, the section
		// orders and the target tables set by obtenerParametrosMigracion.
		try {
			//Da formato a la fecha del sistema
			String fecha = GeneradorExportacionUtil.aplicarFormato(GeneradorExportacionUtil.obtenerFechaActual().toString(),formatoFecha);
			LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.iniciar:" + ".Fecha de entrega: " + fecha);	
			// fechaEntrega is today's date rendered with formatoFecha. Header records later parse
			// it back as yyyy-MM-dd, so a different formatoFecha leaves their delivery date null
			// after a logged parse error.
			datosClave.put("fechaEntrega", fecha);
			
			//Obtiene los parametros para grabar en la Base.
			obtenerParametrosMigracion(elemento);
			
			//Lee el archivo para grabar en la Base.
			leerRegistro(elemento);
			
		} catch(GeneradorExportacionException mex){
			// Errors are wrapped again with a prefix: the leerRegistro message for
			// GeneradorExportacionException and the parametros message for any other exception.
			throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("iniciarLeerRegistroExcepcion") + "\n" + mex.getMessage(),mex);
		}catch(Exception ex){
			LogFramework.getLogger().error("Error", ex);
			throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("iniciarObtenerParametrosExcepcion") + "\n" + ex.getMessage(),ex);
		}
		
		// Returns the sequence of the last header line processed, parsed from the string stored in
		// secuencialCabecera.
		return Long.valueOf(secuencialCabecera.getValor().toString());
	}

	/**
	* @param extraInfo informacion adicional del proceso
	* @return secuencial de la cabecera
	* @throws GeneradorExportacionException
	*/
	public Long iniciarTresNiveles(StringBuilder extraInfo) throws GeneradorExportacionException{
		//Obtiene el elemento raiz del documento
		Element elemento = formatoArchivo.getDocumentElement();
		// Same root setup as iniciar, minus the process-state and process-date keys, which the
		// three-level register method does not use.
		zip = elemento.getAttribute(GeneradorExportacionMessages.getString("atributoArchivoZip")).toUpperCase();
		formatoFecha = elemento.getAttribute(GeneradorExportacionMessages.getString("atributoFormatoFecha"));
		datosClave.put("codigoArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCodigoArchivo")));
		datosClave.put("codigoFormato", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoTipoProceso")));
		datosClave.put("numeroEntrega", entregaNo);
		datosClave.put("nombreArchivo", nombreArchivo);
		datosClave.put("pathArchivo", directorio);

		datosClave.put("delimitadorCampos", elemento.getAttribute(GeneradorExportacionMessages.getString("delimitadorCampos")));

		datosClave.put("campoIdentificador", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoIdentificador")).toUpperCase());
		datosClave.put("campoNivelEstructura", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNivelEstructura")).toUpperCase());
		datosClave.put("campoCodigoArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoCodigoArchivo")).toUpperCase());
		datosClave.put("campoNumeroEntrega", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNumeroEntrega")).toUpperCase());
		datosClave.put("campoFechaEntrega", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoFechaEntrega")).toUpperCase());
		datosClave.put("campoNumeroLinea", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNumeroLinea")).toUpperCase());
		datosClave.put("campoEstadoRegistro", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoEstadoRegistro")).toUpperCase());
		datosClave.put("campoNombreArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoNombreArchivo")).toUpperCase());
		datosClave.put("campoPathArchivo", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoPathArchivo")).toUpperCase());
		datosClave.put("campoCodigoFormato", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoCodigoFormato")).toUpperCase());
		datosClave.put("campoObservacion", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoCampoObservacion")).toUpperCase());
		datosClave.put("descripcionFormato", elemento.getAttribute(GeneradorExportacionMessages.getString("atributoDescripcionArchivo")));

		//Si el archivo esta zipeado.
		if(zip!=null && GeneradorExportacionMessages.getString("valorAfirmacion").equalsIgnoreCase(zip))
		{
			try {
				// Same unzip handling as iniciar; the extracted name replaces nombreArchivo for
				// reading.
				nombreArchivo = GeneradorExportacionUtil.unzip(directorio, nombreArchivo);
			} catch (Exception e) {
				throw new GeneradorExportacionException(MigracionProceso2.class.getName() + ":. \n" + e.getMessage(),e);
			}
		}

		// The three-level parameter step also reads the footer section. leerRegistro3Niveles then
		// writes through insertarRegistro3Niveles, with rollback tracking and extraInfo reporting.
		try {
			//Da formato a la fecha del sistema
			String fecha = GeneradorExportacionUtil.aplicarFormato(GeneradorExportacionUtil.obtenerFechaActual().toString(),formatoFecha);
			LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.iniciar:" + ".Fecha de entrega: " + fecha);	
			datosClave.put("fechaEntrega", fecha);
			
			//Obtiene los parametros para grabar en la Base.
			obtenerParametrosMigracion3Niveles(elemento);
			
			//Lee el archivo para grabar en la Base.
			leerRegistro3Niveles(elemento, extraInfo);
			
		} catch(GeneradorExportacionException mex){
			throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("iniciarLeerRegistroExcepcion") + "\n" + mex.getMessage(),mex);
		}catch(Exception ex){
			LogFramework.getLogger().error("Error", ex);
			throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("iniciarObtenerParametrosExcepcion") + "\n" + ex.getMessage(),ex);
		}
		// Here the header value comes from the PEDIDO_1 sequence rather than from
		// obtenerSecuencial.
		return Long.valueOf(secuencialCabecera.getValor().toString());
	}
	
	/**
	* @param elemento root del xml
	* @throws Exception
	*/
	private void obtenerParametrosMigracion(Element elemento) throws Exception
	{
		// orden is only used as the header's starting order "1".
		String orden = "1";
		NamedNodeMap atributos = null;
		Node campo = null;
		
		// Only child nodes that have children are processed, which skips whitespace text nodes and
		// empty elements. Sections must appear in header, detail, totals order, because each
		// starting order adds the counts already read: 5 header fields and 8 detail fields give
		// ordenDetalle 6 and ordenTotales 14.
		NodeList nodos = elemento.getChildNodes();
		for(int i=0;i < nodos.getLength(); i++)
		{
			Node nodo = nodos.item(i);
			if(nodo.hasChildNodes())
			{
				//Extrae el node CABECERA
				if (nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoCabecera")))
				{
					atributos = nodo.getAttributes();

					// The destination, adicionarCampos and id attributes are required.
					// getNamedItem returns null for a missing one, and getNodeValue on it then
					// throws.
					tablaDestinoCabecera = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoDestinoCabecera")).getNodeValue().toUpperCase();
					String adicionarCampos = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoAdicionarCampos")).getNodeValue().toUpperCase();
					datosClave.put("camposAdicionalesCabecera", adicionarCampos);
					String cabeceraId = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoId")).getNodeValue().toUpperCase();
					datosClave.put("campoIdCabecera", cabeceraId);
					
					LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.Tabla destino de la cabecera: " + tablaDestinoCabecera);
					datosClave.put("cabeceraTablaDestino", tablaDestinoCabecera);
					// Child 1 rather than child 0 is taken as the element holding the field list;
					// in indented XML, index 0 is the whitespace text node before it.
					campo = nodo.getChildNodes().item(1);
					numeroCamposCabecera = GeneradorExportacionUtil.numeroElementos(campo);
					ordenCabecera = orden;
				}
				//Extrae el node DETALLE
				if (nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoDetalle"))) 
				{
					atributos = nodo.getAttributes();
					tablaDestinoDetalle = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoDestinoDetalle")).getNodeValue().toUpperCase();
					LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.Tabla destino del detalle: " + tablaDestinoDetalle);
					datosClave.put("detalleTablaDestino", tablaDestinoDetalle);
					String detalleId = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoId")).getNodeValue().toUpperCase();
					datosClave.put("campoIdDetalle", detalleId);
					campo = nodo.getChildNodes().item(1);
					numeroCamposDetalle = GeneradorExportacionUtil.numeroElementos(campo);
					// Detail orders start right after the header fields; this relies on
					// numeroCamposCabecera already being set by an earlier header section.
					ordenDetalle = new Integer((numeroCamposCabecera) + 1).toString();
				}
				//Extrae el node TOTALES
				if (nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoTotal"))) 
				{
					atributos = nodo.getAttributes();
					// In this flow the totals table name is the message value itself, not a
					// section attribute, and it is not published in datosClave.
					tablaDestinoTotales = GeneradorExportacionMessages.getString("atributoDestinoTotales");
					LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.Tabla destino de los totales: " + tablaDestinoCabecera);
					campo = nodo.getChildNodes().item(1);
					numeroCamposTotal = GeneradorExportacionUtil.numeroElementos(campo);
					ordenTotales = new Integer((numeroCamposCabecera + numeroCamposDetalle) + 1).toString();
				}
				// Every processed section adds its field definitions to campos under their own
				// order attributes, so the order attributes in the XML must agree with the
				// computed section starts.
				obtenerDefinicionCampos((Element) campo);
			}
		}
	}
	
	/**
	* @param elemento root del xml
	* @throws Exception
	*/
	private void obtenerParametrosMigracion3Niveles(Element elemento) throws Exception{
		String orden = "1";
		NamedNodeMap atributos = null;
		Node campo = null;
		
		NodeList nodos = elemento.getChildNodes();
		for(int i=0;i < nodos.getLength(); i++)
		{
			Node nodo = nodos.item(i);
			if(nodo.hasChildNodes()){
				//Extrae el node CABECERA
				if (nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoCabecera")))
				{
					atributos = nodo.getAttributes();

					tablaDestinoCabecera = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoDestinoCabecera")).getNodeValue().toUpperCase();
					String adicionarCampos = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoAdicionarCampos")).getNodeValue().toUpperCase();
					datosClave.put("camposAdicionalesCabecera", adicionarCampos);
					String cabeceraId = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoId")).getNodeValue().toUpperCase();
					datosClave.put("campoIdCabecera", cabeceraId);
					
					LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.Tabla destino de la cabecera: " + tablaDestinoCabecera);
					datosClave.put("cabeceraTablaDestino", tablaDestinoCabecera);
					campo = nodo.getChildNodes().item(1);
					numeroCamposCabecera = GeneradorExportacionUtil.numeroElementos(campo);
					ordenCabecera = orden;
				}
				//Extrae el node DETALLE
				if (nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoDetalle"))) 
				{
					atributos = nodo.getAttributes();
					tablaDestinoDetalle = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoDestinoDetalle")).getNodeValue().toUpperCase();
					LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.Tabla destino del detalle: " + tablaDestinoDetalle);
					datosClave.put("detalleTablaDestino", tablaDestinoDetalle);
					String detalleId = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoId")).getNodeValue().toUpperCase();
					datosClave.put("campoIdDetalle", detalleId);
					campo = nodo.getChildNodes().item(1);
					numeroCamposDetalle = GeneradorExportacionUtil.numeroElementos(campo);
					ordenDetalle = new Integer((numeroCamposCabecera) + 1).toString();
				}
				//Extrae el node TOTALES
				if (nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoTotal"))) 
				{
					atributos = nodo.getAttributes();
					// Unlike the two-level flow, the totals table comes from a section attribute
					// and is published as detalleTablaDestinoN3 for the insert.
					tablaDestinoTotales = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoDestinoTotales3Niveles")).getNodeValue().toUpperCase();
					LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.Tabla destino de los totales: " + tablaDestinoCabecera);
					datosClave.put("detalleTablaDestinoN3", tablaDestinoTotales);
					campo = nodo.getChildNodes().item(1);
					numeroCamposTotal = GeneradorExportacionUtil.numeroElementos(campo);
					ordenTotales = new Integer((numeroCamposCabecera + numeroCamposDetalle) + 1).toString();
				}
				//Extrae el node PIE
				if (nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoPie"))) 
				{
					atributos = nodo.getAttributes();
					String pieId = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoId")).getNodeValue().toUpperCase();
					datosClave.put("campoIdPie", pieId);
					// The footer table is read from the atributoDestinoTotales4Niveles attribute
					// and published as detalleTablaDestinoN4. Its id column, stored as campoIdPie,
					// is used to compute the footer sequence.
					tablaDestinoPie = atributos.getNamedItem(GeneradorExportacionMessages.getString("atributoDestinoTotales4Niveles")).getNodeValue().toUpperCase();
					
					LogFramework.getLogger().error(MigracionProceso2.class.getName() + ":.Tabla destino del pie de pagina: " + tablaDestinoPie);
					datosClave.put("detalleTablaDestinoN4", tablaDestinoPie);
					campo = nodo.getChildNodes().item(1);
					numeroCamposPie = GeneradorExportacionUtil.numeroElementos(campo);
					// Footer fields follow the header, detail and totals fields: counts 5, 8 and 3
					// give ordenPie 17.
					ordenPie = new Integer((numeroCamposCabecera + numeroCamposDetalle + numeroCamposTotal) + 1).toString();
				}
				// Footer definitions join campos like those of the other sections.
				obtenerDefinicionCampos((Element)campo);
			}
		}
	}

	
	/**
	* De acuerdo al elemento que se encuentra en el nodo, obtiene su datos
	* @param nodo nodo con la definicion de los campos
	* @throws Exception
	*/
	private void obtenerDefinicionCampos(Element nodo) throws Exception
	{
		// Each child element that has children describes one field; text nodes and empty elements
		// are skipped.
		if(nodo.hasChildNodes()){
			String orden = "";
			NodeList nodoCampos = nodo.getChildNodes();

			for(int i=0;i<nodoCampos.getLength();i++)
			{
				if(nodoCampos.item(i).hasChildNodes())
				{
					Element subNodo = (Element)nodoCampos.item(i);
					// The order attribute becomes the campos key, the same string that
					// validarLinea builds from the section start plus the column index.
					orden = subNodo.getAttribute(GeneradorExportacionMessages.getString("atributoOrden"));
					
					//Empieza a popular los datos
					DefinicionCampoDTO datos = new DefinicionCampoDTO();
					// The upper-cased destination column later becomes the etiqueta of every
					// CampoDTO built for this field.
					datos.setDestino(subNodo.getAttribute(GeneradorExportacionMessages.getString("atributoNombre")).toUpperCase());

					//Identificar si el campo es identificador de registro o no
					String identificador = subNodo.getAttribute(GeneradorExportacionMessages.getString("atributoIdentificador")).toUpperCase();
					if (GeneradorExportacionMessages.getString("valorAfirmacion").equals(identificador)) 
					{
						// The name is stored as both key and value, so the register methods can
						// match a field's etiqueta through datosClave.get(name).
						datosClave.put(datos.getDestino(), datos.getDestino());
						etiquetaCampoIdentificadorList.add(posicionIdentificador, datosClave.get(datos.getDestino()));
						posicionIdentificador += 1;  
					}

					// añadir si el campo es adicional o no
					String adicionarCampo = subNodo.getAttribute(GeneradorExportacionMessages.getString("atributoAdicionarCampo")).toUpperCase();
					if (GeneradorExportacionMessages.getString("valorAfirmacion").equals(adicionarCampo)) 
					{
						// Appending the position keeps each additional-field key unique, and the
						// register methods rebuild the same key from the list index.
						String idEtiqueta = new Integer(posicionCampoAdicionalCabecera).toString();
						datosClave.put((datos.getDestino()).concat(idEtiqueta), datos.getDestino());
						etiquetaCampoAdicionalCabeceraList.add(posicionCampoAdicionalCabecera, datosClave.get((datos.getDestino()).concat(idEtiqueta)));
						posicionCampoAdicionalCabecera += 1;
					}

					// Property elements are read by name from their first child's text, trimmed.
					// An empty property element has no children, so that property stays unset.
					for(int j = 0; j < subNodo.getChildNodes().getLength(); j++)
					{
						if(subNodo.getChildNodes().item(j).hasChildNodes()){
							Element ele = (Element)subNodo.getChildNodes().item(j);
							if(GeneradorExportacionMessages.getString("campoObligatorio").equals(ele.getNodeName())){
								datos.setObligatorio(ele.getFirstChild().getNodeValue().trim());
							}else if(GeneradorExportacionMessages.getString("campoLongitud").equals(ele.getNodeName())){
								datos.setLongitud(ele.getFirstChild().getNodeValue().trim());
							}else if(GeneradorExportacionMessages.getString("campoTipo").equals(ele.getNodeName())){
								datos.setTipo(ele.getFirstChild().getNodeValue().trim());
							}else if(GeneradorExportacionMessages.getString("campoNulo").equals(ele.getNodeName())){
								datos.setNulo(ele.getFirstChild().getNodeValue().trim());
							}else if(GeneradorExportacionMessages.getString("campoValor").equals(ele.getNodeName())){		
								datos.setValor(ele.getFirstChild().getNodeValue().trim());
							}else if(GeneradorExportacionMessages.getString("campoDefault").equals(ele.getNodeName())){		
								datos.setDefaultValue(ele.getFirstChild().getNodeValue().trim());
							}
						}
					}
					// A definition is stored even when properties are missing. However,
					// validarCampo calls getObligatorio, getLongitud and getTipo and parses the
					// length, so those three must be present and the length must be numeric.
					campos.put(orden, datos);
				}
			}
		}
	}

	/**
	* @param elemento root del xml
	* @throws GeneradorExportacionException 
	*/
	private void leerRegistro(Element elemento) throws GeneradorExportacionException {
		InputStream inputStreamArchivo = null;
		// Reads the file twice. validarEstructura streams it fully to check the
		// header/detail/totals layout, and only then is a second stream parsed line by line, so a
		// layout error stops the run before any insert.
		try 
		{
			//valida la estructura del archivo
			validarEstructura();
			
			//Obtiene los campos del documento
			ParserInputStreamConjunto conjunto = obtenerCamposArchivoXDelimitador();
			// The caller owns this stream and closes it in the finally block below.
			CSVParser parser = conjunto.parser;
			inputStreamArchivo = conjunto.inputStream;
			String[] linea = null;
	    	// valor stays 0, so each line scans the section nodes from the first one.
	    	int valor = 0;
	    	
	    	LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			LogFramework.getLogger().error(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("leerRegistro"));
			LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			
        	//Itera dentro del archivo linea por linea
			while(true){
			
				// Every line starts from the valid-record state; registrarInformacion switches its
				// own copy to the error state when validation finds problems.
				String estado = getEstadoRegistroValido(elemento);
				
				//Obtiene los campos de la linea
				try{
					linea = parser.getLine();
				}
			    catch(IOException ex){
			    	throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("leerRegistroLineaExcepcion") + "\n" + ex.getMessage());
	
			    }
			    // A null line means end of input and is the only normal way out of the loop.
			    if(linea == null) return;
			
			    /* Compara la información del primer campo de la linea con las etiquetas del xml "cabecera"
			    * detalle o "totales" se registra la información de acuerdo a cada etiqueta.
			    **/
			    NodeList nodos = elemento.getChildNodes();
			    // The first column of the line picks the section. A line whose first column
			    // matches no section marker is skipped without an error.
			    for(int k = valor; k < nodos.getLength(); k++)
			    {
			    	Node nodo = nodos.item(k);
			    	if (nodo.hasChildNodes()&& nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoCabecera")) && linea[0].equals(GeneradorExportacionMessages.getString("nivelCabecera")))
			    	{
			    		// A header line starts fresh identifier and additional-field lists. These
			    		// then collect fields from the header and from the detail and totals lines
			    		// that follow it.
			    		camposIndentificadoresList = new ArrayList<CampoDTO>();  
			    		camposAdicionalesCabeceraList = new ArrayList<CampoDTO>();  
			    		registrarInformacion(parser, linea, estado, tablaDestinoCabecera, ordenCabecera, nodo);
			    		break;
			    	}
			    	else if (nodo.hasChildNodes()&& nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoDetalle")) && linea[0].equals(GeneradorExportacionMessages.getString("nivelDetalle")))
			    	{
			    		registrarInformacion(parser, linea, estado, tablaDestinoDetalle, ordenDetalle, nodo);
			    		// The counter advances after the insert, so the first detail line is
			    		// numbered 1, the second 2, and so on.
			    		secDetalle = secDetalle + 1;
			    		break;
			    	}	
			    	else if (nodo.hasChildNodes()&& nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoTotal")) && linea[0].equals(GeneradorExportacionMessages.getString("nivelTotales")))
			    	{
			    		registrarInformacion(parser, linea, estado, tablaDestinoTotales, ordenTotales, nodo);
			    		break;
			    	}	
			    }
			    valor = 0;
			}
		} catch(GeneradorExportacionException ex) 	
		{
			// Anything other than GeneradorExportacionException is wrapped, so callers only see
			// that type.
			throw ex;
		}catch(Exception ex)
		{
			throw new GeneradorExportacionException(ex);
		}finally{
			// A close failure is only logged, so it does not replace the outcome of the read.
			if(inputStreamArchivo!=null) try{inputStreamArchivo.close();}catch(IOException e){LogFramework.getLogger().error("No se pudo cerrar InputStream al Leer Registros");}
		}
	}
	
	/**
	* @param elemento root del xml
	* @throws GeneradorExportacionException 
	*/
	private void leerRegistro3Niveles(Element elemento, StringBuilder extraInfo) throws GeneradorExportacionException, SQLException{
		InputStream inputStreamArchivo = null;
		// This list is passed to every insert and accumulates over the whole file. On a
		// GeneradorExportacionException or SQLException it goes to eliminarPedidosError together
		// with the connection.
		ArrayList sqlRollback = new ArrayList();
		// This flow runs no structure validation; lines are read straight from the file.
		try {
			//Obtiene los campos del documento
			ParserInputStreamConjunto conjunto = obtenerCamposArchivoXDelimitador(); 
			CSVParser parser = conjunto.parser;
			inputStreamArchivo = conjunto.inputStream;
			String[] linea = null;
	    	int valor = 0;
	    	
	    	LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			LogFramework.getLogger().error(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("leerRegistro"));
			LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			
        	//Itera dentro del archivo linea por linea
			while(true){
				// As in leerRegistro, each line starts from the valid-record state taken from the
				// root element.
				String estado = getEstadoRegistroValido(elemento);
				//Obtiene los campos de la linea
				try{
					linea = parser.getLine();
				}catch(IOException ex){
			    	throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("leerRegistroLineaExcepcion") + "\n" + ex.getMessage());
			    }
			    // A null line ends the read normally.
			    if(linea==null) return;
			
			    /* Compara la información del primer campo de la linea con las etiquetas del xml "cabecera"
			    * detalle, "totales" o "pie" se registra la información de acuerdo a cada etiqueta.
			    **/
			    NodeList nodos = elemento.getChildNodes();
			    for(int k = valor; k < nodos.getLength(); k++){
			    	Node nodo = nodos.item(k);	
			    	// extraInfo is cleared and reset to a newline before each section is tried.
			    	// After a failure it therefore holds only what the failing record appended.
			    	extraInfo.delete(0, extraInfo.length());
			    	extraInfo.append("\n");
			    	if (nodo.hasChildNodes()&& nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoCabecera")) && linea[0].equals(GeneradorExportacionMessages.getString("nivelCabecera")))
			    	{
			    		camposIndentificadoresList = new ArrayList<CampoDTO>();  
			    		camposAdicionalesCabeceraList = new ArrayList<CampoDTO>();  
			    		// A header line renews the identifier and additional lists before the
			    		// header record is written.
			    		registrarInformacionSinAuditoria(parser, linea, estado, tablaDestinoCabecera, ordenCabecera, nodo, sqlRollback, extraInfo);
			    		break;
			    	}
			    	else if (nodo.hasChildNodes()&& nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoDetalle")) && linea[0].equals(GeneradorExportacionMessages.getString("nivelDetalle")))
			    	{
			    		registrarInformacionSinAuditoria(parser, linea, estado, tablaDestinoDetalle, ordenDetalle, nodo, sqlRollback, extraInfo);
			    		// The detail counter advances after the insert, as in the two-level flow.
			    		secDetalle = secDetalle + 1;
			    		break;
			    	}	
			    	else if (nodo.hasChildNodes()&& nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoTotal")) && linea[0].equals(GeneradorExportacionMessages.getString("nivelTotales")))
			    	{
			    		registrarInformacionSinAuditoria(parser, linea, estado, tablaDestinoTotales, ordenTotales, nodo, sqlRollback, extraInfo);
			    		break;
			    	}	
			    	else if (nodo.hasChildNodes()&& nodo.getNodeName().equals(GeneradorExportacionMessages.getString("campoPie")) && linea[0].equals(GeneradorExportacionMessages.getString("nivelPie")))
			    	{
			    		// Footer lines are only recognised in this flow.
			    		registrarInformacionSinAuditoria(parser, linea, estado, tablaDestinoPie, ordenPie, nodo, sqlRollback, extraInfo);
			    		break;
			    	}	
			    }
			    valor = 0;
			}
		} 
		catch(GeneradorExportacionException ex) 	
		{
			LogFramework.getLogger().info("Borrando los pedidos con error. Genexp exception");
			// Rows recorded in sqlRollback are removed before the original exception is rethrown.
			migracionConexion.eliminarPedidosError(conexion, sqlRollback);
			LogFramework.getLogger().info(ex.getMessage());
			throw ex;
		}
		catch(SQLException ex)
		{
			LogFramework.getLogger().info("Borrando los pedidos con error SQL exception.");
			// Same cleanup for database errors, which are then wrapped.
			migracionConexion.eliminarPedidosError(conexion, sqlRollback);
			throw new GeneradorExportacionException(ex);
		}
		catch(Exception ex){
			// Other exceptions are wrapped without the cleanup step.
			throw new GeneradorExportacionException(ex);
		}finally{
			if(inputStreamArchivo!=null) try{inputStreamArchivo.close();}catch(IOException e){LogFramework.getLogger().error("No se pudo cerrar InputStream al Leer Registros");}
		}
		
	}
	
	private String getEstadoRegistroValido(Element elemento) {
		String estado;
    	// getAttribute yields an empty string when the attribute is absent, so a missing or empty
    	// attribute falls back to the VAL message value.
    	if (!elemento.getAttribute("estadoRegistroValido").equals("")) {
			estado = elemento.getAttribute("estadoRegistroValido");
	   	}else{
    		//estado asumido (si no esta definido en el parseo)
    		estado = GeneradorExportacionMessages.getString("VAL");
	    }
	    return estado;
	}
	
	private String getEstadoRegistroError(Element elemento) {
		String estado;
    	// Same fallback rule, using the ERR message value when estadoRegistroError is missing or
    	// empty.
    	if (!elemento.getAttribute("estadoRegistroError").equals("")) {
			estado = elemento.getAttribute("estadoRegistroError");
	   	}else{
    		//estado asumido (si no esta definido en el parseo)
    		estado = GeneradorExportacionMessages.getString("ERR");
	    }
	    return estado;
	}
	
	/**
	* Valida la estructura del archivo 
	* @throws GeneradorExportacionException 
	*/
	private void validarEstructura() throws GeneradorExportacionException {
		InputStream inputStreamArchivo = null;
		try
		{
			// The whole file is loaded into memory with getAllValues. A null result is reported
			// below as a structure error.
			String[][] camposArchivo = new String[][]{};
			ParserInputStreamConjunto conjunto = obtenerCamposArchivoXDelimitador();
			CSVParser parserV = conjunto.parser;   
			inputStreamArchivo = conjunto.inputStream;
			try {
				camposArchivo = parserV.getAllValues();
			} catch (IOException e) {
				throw new GeneradorExportacionException(MigracionProceso2.class.getName() + ":. \n" + e.getMessage());
			}
			
			String nivelCabecera = GeneradorExportacionMessages.getString("nivelCabecera");
			String nivelDetalle = GeneradorExportacionMessages.getString("nivelDetalle");
			String nivelTotales = GeneradorExportacionMessages.getString("nivelTotales");
			if(camposArchivo==null) throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("validarEstructuraArchivoExcepcion"));
				    
			// control points at the row expected to be a header: row 0 at first, then the row
			// right after each totals row.
			int control = 0;
			int inicio = 1;
			// numeroRegistros is one more than the row count, so numeroRegistros-2 indexes the
			// last row, which must be a totals row.
			int numeroRegistros = camposArchivo.length+1;
			
			// From row 1 on, rows must be detail rows until a totals row. A totals row makes the
			// loop step over the next row and makes that row the new control row, checked as a
			// header on the next pass. For H, D, D, T, H, D, T: rows 1 and 2 pass, row 3 moves
			// control to 4, row 4 is then checked as a header, row 5 passes, and row 6 moves k
			// past the end.
			for(int k = inicio; k < numeroRegistros; k++)
			{
				// The row's columns joined with | are used only in the error messages.
				String registroCompleto = "";
			    
				for (int i=0;i<camposArchivo[k].length;i++)
				{
					registroCompleto += camposArchivo[k][i];
					registroCompleto += "|";
				}
				
				// Fails when the current control row is not a header row.
				if(!camposArchivo[control][0].equals(nivelCabecera))
					throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("validarEstructuraCabeceraExcepcion") + nivelCabecera + GeneradorExportacionMessages.getString("validarEstructuraLinea") + (k) + ": \"" + registroCompleto + "\"");
		    
				// The last row of the file is checked against the totals marker on every pass.
				if(!camposArchivo[numeroRegistros-2][0].equals(nivelTotales))
		    		throw new GeneradorExportacionException(MigracionProceso2.class.getName() +  GeneradorExportacionMessages.getString("validarEstructuraTotalesExcepcion") + nivelTotales + GeneradorExportacionMessages.getString("validarEstructuraLinea") + (numeroRegistros-1) + " : \"" + registroCompleto + "\"");
		    
				if(!camposArchivo[k][0].equals(nivelDetalle))
				{
					if(!camposArchivo[k][0].equals(nivelTotales))
					{	 			    	
						// A header row where a detail row is expected raises the detail error; any
						// other unknown marker raises the totals error.
						if(!camposArchivo[k][0].equals(nivelCabecera))
						{	
			    			throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("validarEstructuraTotalesExcepcion") + nivelTotales + GeneradorExportacionMessages.getString("validarEstructuraLinea") + (k+1) + "-(" + camposArchivo[k][1] + "): \"" + registroCompleto +"\"" );
			    		}else
						{
			    			throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("validarEstructuraDetalleExcepcion") + nivelDetalle + GeneradorExportacionMessages.getString("validarEstructuraLinea") + (k+1) + "-(" + camposArchivo[k][0] + "): \"" + registroCompleto +"\"" );
			    		}
			    	}else
			    	{
				    	// Stepping over the row after totals lets the next loop increment land on
				    	// the row after it, while control makes the skipped row's header check
				    	// happen.
				    	k++;
				    	control=k;
				    }
				}
			}
		} catch(GeneradorExportacionException ex)
		{
			throw ex;
		} catch(Exception ex)
		{
			throw new GeneradorExportacionException(ex);
		}finally{
			if(inputStreamArchivo!=null) try{inputStreamArchivo.close();}catch(IOException e){LogFramework.getLogger().error("No se pudo cerrar inputStream al validar estructura");}
		}
    }
	/**
	* Registra la información de acuerdo a la etiqueta especificada
	* @param parser parser del archivo. 
	* @param linea campos del registro. 
	* @throws SQLException 
	* @throws GeneradorExportacionException 
	*/
	private void registrarInformacionSinAuditoria(CSVParser parser, String[] linea, String estado, String tablaDestino, String orden, Node nodoConjunto, ArrayList sqlRollback, StringBuilder extraInfo) throws SQLException, GeneradorExportacionException{
		// The section's campo elements, in document order, are matched to the line's columns by
		// index to find any equivalencia settings.
		org.w3c.dom.Element	  	  conjuntoCamposX = (Element)nodoConjunto;
		NodeList		  		  nodosCampos		 = conjuntoCamposX.getElementsByTagName("campo");

		String campo;
		
		DefinicionCampoDTO definicionCampoDTO ;
		CampoDTO campoRegistro;
		CampoDTO campoDestino;
		
		Collection<CampoDTO> camposRegistro = new ArrayList<CampoDTO>();
		Collection<CampoDTO> campoErrores 	 = new ArrayList<CampoDTO>();
		List<String> registro 			 = new ArrayList<String>();		
		Map<Long,List<String>> registroN 		 = new Hashtable<Long,List<String>>();
		
	    int controlInsert = 0;
	    boolean controlNivel = true;
	
	    //Reemplaza los valores que entran con el caracter especial a uno definido
	    for(int i=0; i < linea.length; i++){
				// Only the first character of each message value is used: every occurrence of that
				// character in each column is replaced before validation and insert.
				linea[i] = linea[i].replace(GeneradorExportacionMessages.getString("caracterEspecial").charAt(0), GeneradorExportacionMessages.getString("caracterReemplazo").charAt(0));
				registro.add(linea[i]);
	    }

	    // A one-entry map keyed by the parser's last line number, which is the shape validarLinea
	    // iterates.
	    registroN.put(new Long(parser.getLastLineNumber()),registro);
	    
	    Element equivalenciaX; 
		Double numero; 
		Long	longNumero;
		Integer entero;
		Object	fecha;
		SimpleDateFormat dateFormat;    
		String campoLongitud;

	    //valida los registros
		try{
    		// validarLinea must run first. Besides collecting errors, it fills camposDestino,
    		// which the loop below reads to choose each column's destination and type.
    		validarLinea(registroN, campoErrores, orden);
    		if (!campoErrores.isEmpty()){
   			   // The error state is read from the section node's parent, the root element.
   			   estado =  getEstadoRegistroError((Element)nodoConjunto.getParentNode());
    		}
	    
    		// The header sequence always goes first in every record. On detail, totals and footer
    		// lines it still holds the value set by the most recent header line.
    		secuencialCabecera.setEtiqueta(datosClave.get("campoIdCabecera").toString());
    		camposRegistro.add(secuencialCabecera);
    		for(int i=0; i<registro.size(); i++){
				campo = registro.get(i);
				
				equivalenciaX = null;
				try {
					Element 	nodoCampo			 = (Element)nodosCampos.item(i);
					NodeList	equivalenciasX 		 = nodoCampo.getElementsByTagName("equivalencia");
					equivalenciaX = equivalenciasX.getLength() > 0 ? (Element)equivalenciasX.item(0) : null; 
				} catch (Exception ex) {
				}
				
				// Level markers are only recognised in column 0.
				if(	   campo.equals(GeneradorExportacionMessages.getString("nivelCabecera")) 
					&& i==0){
					if (sequenceGestor == null) 
					{
						try{sequenceGestor = FrameworkFactory.getSequenceGestor();
						} catch(Exception ex){
							throw new GeneradorExportacionException(ex);
						}
					}

                        // Three-level headers take their number from the PEDIDO_1 sequence; the
                        // returned string must parse as a long.
                        long secCabecera =  Long.parseLong(sequenceGestor.getSequenceValue("PEDIDO_1"));
	
					// controlInsert then jumps to the header's starting order, so column i maps to
					// definition order ordenCabecera + i.
					secuencialCabecera.setValor(new Long(secCabecera).toString());
					//se recarga el control para le cabecera.
					controlInsert = new Integer(ordenCabecera).intValue();
	
					// Unless the layout allows additional header fields, controlNivel turns false
					// and the header's own columns are not added to camposRegistro. They still
					// reach the identifier and additional lists.
					if(!datosClave.get("camposAdicionalesCabecera").equals(GeneradorExportacionMessages.getString("valorAfirmacion"))) 
					{
						controlNivel = false;
					}
				}
				else 
				if(	   campo.equals(GeneradorExportacionMessages.getString("nivelDetalle")) 
					&& i==0){
					// Detail columns map from ordenDetalle onward.
					controlInsert = new Integer(ordenDetalle).intValue();
				}
				else 
				if(	   campo.equals(GeneradorExportacionMessages.getString("nivelTotales")) 
					&& i==0){
					controlInsert = new Integer(ordenTotales).intValue();
				}
				else 
				if(	   campo.equals(GeneradorExportacionMessages.getString("nivelPie")) 
				    && i==0){
					// The footer number is one more than the value obtenerSecuencial returns for
					// the footer id column and table. The footer sequence is added right after the
					// header sequence.
					long secPie = migracionConexion.obtenerSecuencial(datosClave.get("campoIdPie").toString(), tablaDestinoPie, conexion);
					secuencialPie.setEtiqueta(datosClave.get("campoIdPie").toString());
					secuencialPie.setValor(new Long(secPie+=1).toString());
					camposRegistro.add(secuencialPie);
					controlInsert = new Integer(ordenPie).intValue();
				}

				// Columns map to definitions by running order: with ordenDetalle 6, column 2 of a
				// detail line uses definition 8. If column 0 is not a level marker, controlInsert
				// starts at 0.
				definicionCampoDTO = campos.get(Integer.toString(controlInsert));
				// Blank columns become the marker string "null", which later skips value
				// conversion, so the field gets no value.
				if (campo==null || (campo).trim().length()==0) campo ="null"; 
				
				if(definicionCampoDTO!=null){
					campoLongitud = definicionCampoDTO.getLongitud();
					// Columns longer than the defined length are cut to it; with length 3, ABCDE
					// becomes ABC.
					campo = (campo).trim().length()<=Integer.parseInt(campoLongitud) ? campo : campo.substring(0,Integer.parseInt(campoLongitud) );
				}
				campoDestino = camposDestino.get(new Integer(controlInsert));
				campoRegistro = new CampoDTO();

			
				// Columns without a camposDestino entry (no definition for that order) are left
				// out of the record, but controlInsert still advances.
				if(campoDestino!=null){
					campoRegistro.setEtiqueta(campoDestino.getEtiqueta()); 
					if(!"null".equals(campo)){
						// Conversion follows the type stored in camposDestino. A parse failure
						// leaves the value null; numeric and date problems are already recorded by
						// validarCampo.
						if(GeneradorExportacionMessages.getString("tipoDatoCaracter").equals(campoDestino.getValor())){
							campoRegistro.setValor(campo);
						}else
				    	if(GeneradorExportacionMessages.getString("tipodatoFecha").equals(campoDestino.getValor())){
				    		// This flow expects dates as yyyyMMdd. Strict parsing rejects
				    		// impossible days or months instead of rolling them over.
				    		dateFormat = new SimpleDateFormat("yyyyMMdd");
				    		dateFormat.setLenient(false);
			    			fecha = null;
			    			try{
			    				fecha = dateFormat.parse(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(fecha);
				    	}else
				    	if(GeneradorExportacionMessages.getString("tipoDatoNumerico").equals(campoDestino.getValor())){
				    		numero = null;
				    		try{
				    		  numero = new Double(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(numero);
				    	}else
				    	if(GeneradorExportacionMessages.getString("tipoDatoEntero").equals(campoDestino.getValor())){
				    		entero = null;
				    		try{
				    		  entero = new Integer(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(entero);
				    	}else if(GeneradorExportacionMessages.getString("tipoDatoEnteroLargo").equals(campoDestino.getValor())){
				    		longNumero = null;
				    		try{
				    		  longNumero = new Long(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(longNumero);
				    	}
						if (equivalenciaX != null) {
							// When the column's campo element has an equivalencia child, the value
							// is passed with its tabla and columna attributes to
							// asegurarEquivalencia before the insert.
							migracionConexion.asegurarEquivalencia(equivalenciaX.getAttribute("tabla"), equivalenciaX.getAttribute("columna"), campo, conexion);
						}
					}
						
					/*Establecer los campos de identificadores */
					for(int j = 0; j < etiquetaCampoIdentificadorList.size(); j++)
					{
						// A field whose column was flagged as an identifier joins the identifier
						// list. In this flow it also sets controlNivel to false, so from then on
						// no later column of this record is added to camposRegistro.
						String datoCampoPK = (String)etiquetaCampoIdentificadorList.get(j);
						if((campoRegistro.getEtiqueta()).equals(datosClave.get(datoCampoPK))) 
						{
							camposIndentificadoresList.add(campoRegistro);
							controlNivel = false;
							break;
						}
					}
					
					//Establecer campos adicionales para la cabecera.
					for(int k = 0; k < etiquetaCampoAdicionalCabeceraList.size(); k++)
					{
						// Entry k was stored under its name plus k, and this rebuilds that key:
						// entries X and Y are looked up as X0 and Y1.
						String datoCampoCA = (String)etiquetaCampoAdicionalCabeceraList.get(k);
						if((campoRegistro.getEtiqueta()).equals(datosClave.get(datoCampoCA.concat((new Integer(k)).toString())))) 
						{
							camposAdicionalesCabeceraList.add(campoRegistro);
							break;
						}
					}
	
					//Establece los campos de control
					if(!(campoRegistro.getEtiqueta()).equals(datosClave.get("campoNivelEstructura"))  
					    && controlNivel)
					{						
					 // The structure-level column is never written as a normal field, and fields
					 // are only added while controlNivel is true.
					 camposRegistro.add(campoRegistro); 
					 controlNivel = true;
					}
				}
	
				// controlInsert advances even for skipped columns, so the next column keeps its
				// order.
				controlInsert = controlInsert + 1;
				// Both lists are republished after each column; they are the same objects created
				// on the last header line.
				datosClave.put("listaCamposIdentificadores", camposIndentificadoresList);
				
				datosClave.put("listaCamposAdicionales", camposAdicionalesCabeceraList);
			}
    //Agregar registro a la base temporal
	datosClave.put("observacion", campoErrores);
		// Writes into tablaDestino; sqlRollback and extraInfo are passed along for cleanup and
		// reporting by the caller.
		migracionConexion.insertarRegistro3Niveles(tablaDestino, camposRegistro, datosClave, conexion, sqlRollback, extraInfo);
		} catch(SQLException e){
			// On a database error the message is appended to extraInfo and recorded as a DML entry
			// before rethrowing, which makes the caller remove earlier rows.
			extraInfo.append(e.getMessage());
			LogFramework.getLogger().error("Error", e);
			CampoDTO parError = new CampoDTO();
			parError.setEtiqueta("DML");
			parError.setValor(e.getMessage());
			campoErrores.add(parError);
			LogFramework.getLogger().info(" " + directorio + nombreArchivo + parser.getLastLineNumber() + campoErrores);
			throw e;
		} catch(GeneradorExportacionException e){
			LogFramework.getLogger().error("Error", e);
			throw e;
		} catch(Exception e){
			LogFramework.getLogger().error("Error", e);
			// Any other failure is tagged XML and rethrown wrapped, which also triggers the
			// caller's cleanup.
			CampoDTO parError = new CampoDTO();
			parError.setEtiqueta("XML");
			parError.setValor(e.getMessage());
			campoErrores.add(parError);
			LogFramework.getLogger().info(" " + directorio + nombreArchivo + parser.getLastLineNumber() + campoErrores);
			throw new GeneradorExportacionException(e);
		}	
	}

	/**
	* Registra la información de acuerdo a la etiqueta especificada
	* @param parser parser del archivo. 
	* @param linea campos del registro. 
	*/
	private void registrarInformacion(CSVParser parser, String[] linea, String estado, String tablaDestino, String orden, 
		Node nodoConjunto) throws SQLException, GeneradorExportacionException
	{
		// Same column-to-campo matching as in the three-level method.
		org.w3c.dom.Element	  	  conjuntoCamposX = (Element)nodoConjunto;
		NodeList		  		  nodosCampos		 = conjuntoCamposX.getElementsByTagName("campo");

		String campo;
		
		DefinicionCampoDTO definicionCampoDTO ;
		CampoDTO campoRegistro;
		CampoDTO campoDestino;
		
		Collection<CampoDTO> camposRegistro = new ArrayList<CampoDTO>();
		Collection<CampoDTO> campoErrores 	 = new ArrayList<CampoDTO>();
		List<String> registro 			 = new ArrayList<String>();		
		Map<Long,List<String>> registroN 		 = new Hashtable<Long,List<String>>();
		
	    int controlInsert = 0;
	    boolean controlNivel = true;
	
	    //Reemplaza los valores que entran con el caracter especial a uno definido
	    for(int i=0; i < linea.length; i++){
				// Each occurrence of the first character of caracterEspecial is replaced by the
				// first character of caracterReemplazo before validation.
				linea[i] = linea[i].replace(GeneradorExportacionMessages.getString("caracterEspecial").charAt(0), GeneradorExportacionMessages.getString("caracterReemplazo").charAt(0));
				registro.add(linea[i]);
	    }

	    // One-entry map keyed by the line number, as validarLinea expects.
	    registroN.put(new Long(parser.getLastLineNumber()),registro);
	    
	    Element equivalenciaX; 
		Double numero; 
		Long	longNumero;
		Integer entero;
		Object	fecha;
		SimpleDateFormat dateFormat;    
		String campoLongitud;

	    //valida los registros
		try{
    		// Must run before the loop so camposDestino is filled for this line's orders.
    		validarLinea(registroN, campoErrores, orden);
    		if (!campoErrores.isEmpty()){
    		   // Logs path, file name, line number and errors together; the record is still
    		   // inserted, with the error state and the errors in observacion.
    		   LogFramework.getLogger().info(" " + directorio + nombreArchivo + parser.getLastLineNumber() + campoErrores);
   			   estado =  getEstadoRegistroError((Element)nodoConjunto.getParentNode());
    		}
			
	    //Registra los campos que son siempre obligatorios.
    		secuencialCabecera.setEtiqueta(datosClave.get("campoIdCabecera").toString());
    		// Every record begins with fixed control fields: header sequence, file code, delivery
    		// number, line number, process state and process date.
    		camposRegistro.add(secuencialCabecera);
	  
			//Registra el código del archivo
			CampoDTO campoCodigoArchivo = new CampoDTO();
		    campoCodigoArchivo.setEtiqueta(datosClave.get("campoCodigoArchivo").toString());
		    campoCodigoArchivo.setValor(datosClave.get("codigoArchivo").toString());
		    camposRegistro.add(campoCodigoArchivo);
	    
		    //Registra el número de la entrega
		    CampoDTO numeroEntrega = new CampoDTO();
		    numeroEntrega.setEtiqueta(datosClave.get("campoNumeroEntrega").toString());
		    numeroEntrega.setValor(entregaNo);
		    camposRegistro.add(numeroEntrega);
	    
		    //Registra el número de la línea procesada
		    CampoDTO numeroLinea = new CampoDTO();
		    numeroLinea.setEtiqueta(datosClave.get("campoNumeroLinea").toString());
		    // The line number as reported by the parser for the line just read, stored as a
		    // string.
		    numeroLinea.setValor(new Long(parser.getLastLineNumber()).toString());
		    camposRegistro.add(numeroLinea);
		    
		    //Registra el estado del proceso del registro
		    CampoDTO estadoProceso = new CampoDTO();
			estadoProceso.setEtiqueta(datosClave.get("campoEstadoProceso").toString());
		    estadoProceso.setValor(datosClave.get("valorEstadoProceso").toString());
		    camposRegistro.add(estadoProceso);
		    
			//registra de la fecha del proceso al registro
			CampoDTO fechaProceso = new CampoDTO();
			fechaProceso.setEtiqueta(datosClave.get("campoFechaProceso").toString());
			// The process date column is sent with no value.
			fechaProceso.setValor(null);
			camposRegistro.add(fechaProceso);
		    
    		for(int i=0; i<registro.size(); i++){
				campo = registro.get(i);
				
				equivalenciaX = null;
				try {
					Element 	nodoCampo			 = (Element)nodosCampos.item(i);
					NodeList	equivalenciasX 		 = nodoCampo.getElementsByTagName("equivalencia");
					equivalenciaX = equivalenciasX.getLength() > 0 ? (Element)equivalenciasX.item(0) : null; 
				} catch (Exception ex) {
				}
				
				if(	   campo.equals(GeneradorExportacionMessages.getString("nivelCabecera")) 
					&& i==0){
					//Consulta el maximo secuencial en la columna correspondiente
					long secCabecera = migracionConexion.obtenerSecuencial(datosClave.get("campoIdCabecera").toString(), tablaDestinoCabecera, conexion);

					//Secuencial numerico de la cabecera recuperado desde la base de datos
					secuencialCabecera.setValor(new Long(secCabecera+=1).toString());
	
					//Registra el código de identificación
					CampoDTO campoIdentificador = new CampoDTO();
					// The identifier column is added with its name only; no value is set.
					campoIdentificador.setEtiqueta(datosClave.get("campoIdentificador").toString());
					camposRegistro.add(campoIdentificador);
				
					//Registra el código de formato
					CampoDTO campoCodigoFormato = new CampoDTO();
					campoCodigoFormato.setEtiqueta(datosClave.get("campoCodigoFormato").toString());
				    campoCodigoFormato.setValor(datosClave.get("codigoFormato").toString());
					camposRegistro.add(campoCodigoFormato);
				
					//Registro del nombre del archivo
					CampoDTO campoNombreArchivo = new CampoDTO();
					campoNombreArchivo.setEtiqueta(datosClave.get("campoNombreArchivo").toString());
					// The name recorded is the one stored in iniciar, before any unzip.
					campoNombreArchivo.setValor(datosClave.get("nombreArchivo"));
					camposRegistro.add(campoNombreArchivo);
				
				    //Registra la fecha de entrega
	                CampoDTO campoFechaEntrega = new CampoDTO();
	                campoFechaEntrega.setEtiqueta(datosClave.get("campoFechaEntrega").toString());
	                // fechaEntrega was written with formatoFecha but is parsed here as yyyy-MM-dd.
	                // If the two patterns differ, the parse error is logged and the date stays
	                // null.
	                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	                fecha = null;
	            	try{
	    				fecha = dateFormat.parse((String)datosClave.get("fechaEntrega"));
	    			} catch(Exception ex){
	    				LogFramework.getLogger().error("Error", ex);
	    			}
		            campoFechaEntrega.setValor(fecha);
		            camposRegistro.add(campoFechaEntrega);
				  
		            //Registra el path donde se encuentra el archivo
		            CampoDTO campoPathArchivo = new CampoDTO();
		            campoPathArchivo.setEtiqueta(datosClave.get("campoPathArchivo").toString());
		            campoPathArchivo.setValor(datosClave.get("pathArchivo"));
		            camposRegistro.add(campoPathArchivo);
					
					//se recarga el control para le cabecera.
					controlInsert = new Integer(ordenCabecera).intValue();
	
					// Same rule as the three-level flow: without additional header fields, the
					// header's own columns only reach the identifier and additional lists.
					if(!datosClave.get("camposAdicionalesCabecera").equals(GeneradorExportacionMessages.getString("valorAfirmacion"))) 
					{
						controlNivel = false;
					}
				}
				else 
				if(	   campo.equals(GeneradorExportacionMessages.getString("nivelDetalle")) 
					&& i==0){
				    // Detail rows carry the current secDetalle as a Long; the caller increments it
				    // after this call.
				    CampoDTO secuencialDetalle = new CampoDTO();
				    
				    //Registro del número de secuencia del detalle
				    secuencialDetalle.setEtiqueta(datosClave.get("campoIdDetalle").toString());
				    secuencialDetalle.setValor(new Long(secDetalle));
					camposRegistro.add(secuencialDetalle);
	
					controlInsert = new Integer(ordenDetalle).intValue();
				}
				else 
				if(	   campo.equals(GeneradorExportacionMessages.getString("nivelTotales")) 
					&& i==0){
					// Totals columns map from ordenTotales onward.
					controlInsert = new Integer(ordenTotales).intValue();
				}

				definicionCampoDTO = campos.get(Integer.toString(controlInsert));
				// Blank columns take the definition's default value when one is set and non-empty,
				// otherwise the marker "null"; an empty column with default 0 is stored as 0.
				if (campo==null || (campo).trim().length()==0){ 
					if(definicionCampoDTO!=null && definicionCampoDTO.getDefaultValue()!=null && !definicionCampoDTO.getDefaultValue().equals(""))
						campo = definicionCampoDTO.getDefaultValue();
					else
						campo = "null";
				}
				
				if(definicionCampoDTO!=null){
					campoLongitud = definicionCampoDTO.getLongitud();
					// Columns longer than the defined length are truncated to it.
					campo = (campo).trim().length()<=Integer.parseInt(campoLongitud) ? campo : campo.substring(0,Integer.parseInt(campoLongitud) );
				}
				campoDestino = camposDestino.get(new Integer(controlInsert));
				campoRegistro = new CampoDTO();

			
				// Columns with no camposDestino entry are dropped from the record.
				if(campoDestino!=null){
					campoRegistro.setEtiqueta(campoDestino.getEtiqueta()); 
					if(!"null".equals(campo)){
						if(GeneradorExportacionMessages.getString("tipoDatoCaracter").equals(campoDestino.getValor())){
							campoRegistro.setValor(campo);
						}else
				    	if(GeneradorExportacionMessages.getString("tipodatoFecha").equals(campoDestino.getValor())){
				    		// This flow parses dates strictly as yyyy-MM-dd; a failure leaves
				    		// null.
				    		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				    		dateFormat.setLenient(false);
			    			fecha = null;
			    			try{
			    				fecha = dateFormat.parse(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(fecha);
				    	}else
				    	if(GeneradorExportacionMessages.getString("tipoDatoNumerico").equals(campoDestino.getValor())){
				    		numero = null;
				    		try{
				    		  numero = new Double(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(numero);
				    	}else
				    	if(GeneradorExportacionMessages.getString("tipoDatoEntero").equals(campoDestino.getValor())){
				    		entero = null;
				    		try{
				    		  entero = new Integer(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(entero);
				    	}else if(GeneradorExportacionMessages.getString("tipoDatoEnteroLargo").equals(campoDestino.getValor())){
				    		longNumero = null;
				    		try{
				    		  longNumero = new Long(campo);
		    			    }catch(Exception ex){
		    			    }
				    		campoRegistro.setValor(longNumero);
				    	}
						// Equivalence values are registered through asegurarEquivalencia, as in
						// the three-level flow.
						if (equivalenciaX != null) {
							migracionConexion.asegurarEquivalencia(equivalenciaX.getAttribute("tabla"), equivalenciaX.getAttribute("columna"), campo, conexion);
						}
					}
					
					
	
					/*Establecer los campos de identificadores */
					for(int j = 0; j < etiquetaCampoIdentificadorList.size(); j++)
					{
						// Unlike the three-level flow, matching an identifier does not stop later
						// columns from being added to the record.
						String datoCampoPK = (String)etiquetaCampoIdentificadorList.get(j);
						if((campoRegistro.getEtiqueta()).equals(datosClave.get(datoCampoPK))) 
						{
							camposIndentificadoresList.add(campoRegistro);
							break;
						}
					}
					
					//Establecer campos adicionales para la cabecera.
					for(int k = 0; k < etiquetaCampoAdicionalCabeceraList.size(); k++)
					{
						// Rebuilds the name-plus-index key used when the additional field was
						// registered.
						String datoCampoCA = (String)etiquetaCampoAdicionalCabeceraList.get(k);
						if((campoRegistro.getEtiqueta()).equals(datosClave.get(datoCampoCA.concat((new Integer(k)).toString())))) 
						{
							camposAdicionalesCabeceraList.add(campoRegistro);
							break;
						}
					}
	
					//Establece los campos de control
					if(!(campoRegistro.getEtiqueta()).equals(datosClave.get("campoNivelEstructura"))  
					    && controlNivel)
					{						
					 // The structure-level column is excluded; other columns are added while
					 // controlNivel is true.
					 camposRegistro.add(campoRegistro); 
					 controlNivel = true;
					}
				}
	
				// Advance to the next definition order regardless of whether this column was used.
				controlInsert = controlInsert + 1;
				datosClave.put("listaCamposIdentificadores", camposIndentificadoresList);
				
				datosClave.put("listaCamposAdicionales", camposAdicionalesCabeceraList);
			}
    //Agregar registro a la base temporal
				
				CampoDTO estadoRegistro = new CampoDTO();
				// The record-state column goes last, with its name upper-cased again.
				estadoRegistro.setEtiqueta((datosClave.get("campoEstadoRegistro").toString()).toUpperCase());
				//si el estado tiene apostrofe lo recupera
				if (estado.startsWith("'") && estado.endsWith("'") ) {
					// Surrounding single quotes are stripped, so 'X' becomes X.
					estadoRegistro.setValor(estado.substring(1,estado.length()-1));
				}else{
					estadoRegistro.setValor(estado);
				}
				camposRegistro.add(estadoRegistro);
	
	    datosClave.put("observacion", campoErrores);
		// Plain insert without rollback tracking or extraInfo.
		migracionConexion.insertarRegistro(tablaDestino, camposRegistro, datosClave, conexion);
		} catch(SQLException e){
			// Database errors are recorded as a DML entry and logged with the line number before
			// rethrowing; other errors are tagged XML and wrapped.
			LogFramework.getLogger().error("Error", e);
			CampoDTO parError = new CampoDTO();
			parError.setEtiqueta("DML");
			parError.setValor(e.getMessage());
			campoErrores.add(parError);
			LogFramework.getLogger().info(" " + directorio + nombreArchivo + parser.getLastLineNumber() + campoErrores);
			throw e;
		} catch(Exception e){
			LogFramework.getLogger().error("Error", e);
			CampoDTO parError = new CampoDTO();
			parError.setEtiqueta("XML");
			parError.setValor(e.getMessage());
			campoErrores.add(parError);
			LogFramework.getLogger().info(" " + directorio + nombreArchivo + parser.getLastLineNumber() + campoErrores);
			throw new GeneradorExportacionException(e);
		}	
	}

		
	
	/**
	* Realiza las validaciones de cada registro basado en las reglas del xml por cada campo
	* @param registro mapa con los campos del registro por número de línea. 
	* @param campoErrores colección de los campos que no se pudieron procesar en el registro. 
	* @throws Exception 
	*/
	private void validarLinea(Map registro, Collection<CampoDTO> campoErrores, String orden) throws Exception{
		//Obtiene los registros del archivo
		Iterator iteReg = registro.values().iterator();
		while(iteReg.hasNext()){
			List reg = (List)iteReg.next();
		
			//Obtiene los campos del archivo uno a uno
			for(int i=0; i < reg.size(); i++){
				// Errors are appended to campoErrores rather than thrown, so every column is
				// checked.
				validarCampo((String)reg.get(i), orden, campoErrores);
				int incremento = (new Integer(orden)).intValue();
				incremento++;
				// orden is the local parameter, so the caller's value is unchanged.
				orden = ((Integer)incremento).toString(); 
			}
		}
	}
	
	
	/**
	 * Basado en los valores del codigo xml, realiza las validaciones del campo
	 * @param valor texto del campo. 
	 * @param orden número secuencial del campo. 
	 * @throws Exception 
	 */
	private void validarCampo(String valor, String orden, Collection<CampoDTO> campoErrores) throws Exception{
		// Columns with no definition for their order are skipped entirely, which leaves no
		// camposDestino entry, so the register methods drop that column.
		DefinicionCampoDTO datos = campos.get(orden);
		if(datos==null) return;
		if(valor==null) return;
		// Checks run on the trimmed value, and the length check uses the trimmed length.
		valor = valor.trim();
		int longitudValor = valor.length();
		//Validación: campo obligatorio
		String tipo;
		// A required field that is blank after trimming adds an error entry; processing continues.
		if( GeneradorExportacionMessages.getString("valorAfirmacion").equals(datos.getObligatorio().toUpperCase())
		  &&	(valor==null || valor.trim().length()==0)){
			  CampoDTO campoObligatorioError = new CampoDTO();
			  campoObligatorioError.setEtiqueta(GeneradorExportacionMessages.getString("validarCampoEtiqueta") + " " + datos.getDestino() + " " + GeneradorExportacionMessages.getString("validarCampoObligatorio"));
			  campoObligatorioError.setValor(valor);
			  campoErrores.add(campoObligatorioError);
	    }
	    
	    //Validación: longitud del campo en valor
	    if(Integer.parseInt(datos.getLongitud()) < longitudValor){
	    	CampoDTO campoLongitudError = new CampoDTO();
	    	campoLongitudError.setEtiqueta(GeneradorExportacionMessages.getString("validarCampoEtiqueta") + " " + datos.getDestino() + " " + GeneradorExportacionMessages.getString("validarCampoLongitud") + " " + datos.getLongitud());
	    	campoLongitudError.setValor(valor);
	    	campoErrores.add(campoLongitudError);
	    }
	        
	    //Validación: valor del número o fecha según su especificación
	    tipo = datos.getTipo().toUpperCase();
	    if(GeneradorExportacionMessages.getString("tipoDatoNumerico").equals(tipo) && valor.trim().length()!=0){
	        try{
	          Double.parseDouble(valor);
	        }catch(Exception e){
		    	CampoDTO campoTipoNumericoError = new CampoDTO();
		    	campoTipoNumericoError.setEtiqueta(GeneradorExportacionMessages.getString("validarCampoEtiqueta") + " " + datos.getDestino() + " " + GeneradorExportacionMessages.getString("validarCampoNumerico") + " " + orden);
		    	campoTipoNumericoError.setValor(valor);
		    	campoErrores.add(campoTipoNumericoError);
	        }
	    }else if(GeneradorExportacionMessages.getString("tipodatoFecha").equals(tipo) && valor.trim().length()!=0){
			if(!GeneradorExportacionUtil.validarFecha(valor, formatoFecha)){
		    	CampoDTO campoTipoFechaError = new CampoDTO();
		    	campoTipoFechaError.setEtiqueta(GeneradorExportacionMessages.getString("validarCampoEtiqueta") + " " + datos.getDestino() + " " + GeneradorExportacionMessages.getString("validarCampoFecha") + " " + orden);
		    	campoTipoFechaError.setValor(valor);
		    	campoErrores.add(campoTipoFechaError);
			}
	    }
	
	    //Establecer en un mapa colocando como clave la posición y como valor el nombre en el campo_migración del valor
		//Registra los campos
	    CampoDTO campoDTO = new CampoDTO();
	    campoDTO.setEtiqueta(datos.getDestino());
	    campoDTO.setValor(datos.getTipo());
	    // Records the destination column and declared type under this order for the register
	    // methods; the entry is rewritten with the same data on every line.
	    camposDestino.put(new Integer(orden), campoDTO);
	}

	/**
	* Obtiene una  estructura de objetos que contienen el parser y el input stream.
	* Es el caso del separador por linea.
	* 
	* @return ParserInputStreamConjunto: estructura con el parser y el input stream
	* @throws GeneradorExportacionException
	*/
	private ParserInputStreamConjunto obtenerCamposArchivoXDelimitador() throws GeneradorExportacionException{
		InputStream stream = null;
		CSVParser parser = null;

		try{
		   // Opens the current nombreArchivo, so after an unzip the extracted file is read.
		   stream = new FileInputStream(directorio + nombreArchivo);
		}catch(FileNotFoundException ex){
	    	throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("obtenerCamposArchivoExcepcion")+"\n"+ex.getMessage(),ex);
		}
		
	    // The parser reads from the stream but does not own it; closing stays with whoever holds
	    // the returned pair.
	    parser = new CSVParser(stream);
	       
	    try{
	    	// Only the first character of delimitadorCampos is used. An empty value makes charAt
	    	// throw, which is a RuntimeException handled below.
	    	parser.changeDelimiter((datosClave.get("delimitadorCampos").toString()).charAt(0));
	    }catch(BadDelimeterException ex){
	    	 // The stream is closed on each failure path here because the caller never receives
	    	 // it.
	    	 try{stream.close();}catch(IOException e){}
	    	 throw new GeneradorExportacionException(MigracionProceso2.class.getName() + GeneradorExportacionMessages.getString("obtenerCamposDelimitadorExcepcion")+"\n"+ex.getMessage(),ex);
	    }catch(RuntimeException ex){
	    	 try{stream.close();}catch(IOException e){}
	    	 throw ex;
	    }
	    
	    // On success the caller owns the stream and must close it.
	    ParserInputStreamConjunto result = new ParserInputStreamConjunto();
	    result.parser=parser;
	    result.inputStream=stream;
	    return result;
	}
	
	/**
	 * Pairs the parser with the stream it reads, so callers can close the stream once parsing
	 * ends.
	 */
	private class ParserInputStreamConjunto{
		public CSVParser 	 parser;
		public InputStream inputStream;
	}
}
