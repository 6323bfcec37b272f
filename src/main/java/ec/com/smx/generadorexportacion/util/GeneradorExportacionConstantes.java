/*
 * Gathers error messages, structure-type names, data-type names with their defaults, and reception
 * and reception-detail states. Every field except one is read from GeneradorExportacionMessages by
 * key while the class initializes. Because those initializers are method calls rather than
 * constant expressions, the values are read at run time and are not copied into classes that use
 * them. They stay fixed for as long as the class is loaded. The one literal field is a true
 * compile-time constant.
 */
package ec.com.smx.generadorexportacion.util;

import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;

public class GeneradorExportacionConstantes {

	/**
	 * Error message texts, one key per field under the "constantes." prefix. Each field name
	 * matches the part of its key after the prefix.
	 */
	public final static String ERROR_CAPAS = GeneradorExportacionMessages.getString("constantes.ERROR_CAPAS");
	public final static String ERROR_METODO_HIBERNATE = GeneradorExportacionMessages.getString("constantes.ERROR_METODO_HIBERNATE");
	public final static String ERROR_TIPO_RECURSO_NO_VALIDO = GeneradorExportacionMessages.getString("constantes.ERROR_TIPO_RECURSO_NO_VALIDO");
	public final static String ERROR_RECURSO_NO_ENCONTRADO = GeneradorExportacionMessages.getString("constantes.ERROR_RECURSO_NO_ENCONTRADO");
	public final static String ERROR_ARCHIVO_NO_ENCONTRADO = GeneradorExportacionMessages.getString("constantes.ERROR_ARCHIVO_NO_ENCONTRADO");
	public final static String ERROR_XML_PARSER = GeneradorExportacionMessages.getString("constantes.ERROR_XML_PARSER");
	public final static String ERROR_XML_MERGE = GeneradorExportacionMessages.getString("constantes.ERROR_XML_MERGE");
	public final static String ERROR_FALTA_ENCABEZADO = GeneradorExportacionMessages.getString("constantes.ERROR_FALTA_ENCABEZADO");
	public final static String ERROR_FALTA_TOTAL = GeneradorExportacionMessages.getString("constantes.ERROR_FALTA_TOTAL");
	public final static String ERROR_NO_EXISTE_RECEPCION = GeneradorExportacionMessages.getString("constantes.ERROR_NO_EXISTE_RECEPCION");
	public final static String ERROR_ESTADO_RECEPCION_NO_VALIDO = GeneradorExportacionMessages.getString("constantes.ERROR_ESTADO_RECEPCION_NO_VALIDO");
	public final static String ERROR_NO_PUDO_CREAR_INSTANCIA = GeneradorExportacionMessages.getString("constantes.ERROR_NO_PUDO_CREAR_INSTANCIA");
	public final static String ERROR_SET_PROPIEDAD = GeneradorExportacionMessages.getString("constantes.ERROR_SET_PROPIEDAD");
	public final static String ERROR_FORMATO_FECHA = GeneradorExportacionMessages.getString("constantes.ERROR_FORMATO_FECHA");
	public final static String ERROR_TIPO_DATO_IMPORTACION_NO_SOPORTADO = GeneradorExportacionMessages.getString("constantes.ERROR_TIPO_DATO_IMPORTACION_NO_SOPORTADO");
	public final static String ERROR_CABECERA_REQUERIDA_NO_SALTO_LINEA = GeneradorExportacionMessages.getString("constantes.ERROR_CABECERA_REQUERIDA_NO_SALTO_LINEA");
	public final static String ERROR_DETERMINAR_NUMERO_DETALLES_SIN_SALTO = GeneradorExportacionMessages.getString("constantes.ERROR_DETERMINAR_NUMERO_DETALLES_SIN_SALTO");
	/**
	 * Names for the three structure kinds (header, detail, total). Code that compares against
	 * these depends on the resource values, not on the field names.
	 */
	public final static String TIPO_ESTRUCTURA_CABECERA = GeneradorExportacionMessages.getString("constantes.TIPO_ESTRUCTURA_CABECERA");
	public final static String TIPO_ESTRUCTURA_DETALLE = GeneradorExportacionMessages.getString("constantes.TIPO_ESTRUCTURA_DETALLE");
	public final static String TIPO_ESTRUCTURA_TOTAL = GeneradorExportacionMessages.getString("constantes.TIPO_ESTRUCTURA_TOTAL");
	public final static String ERROR_USUARIO = GeneradorExportacionMessages.getString("constantes.ERROR_USUARIO");
	public final static String ENVIO_INEXISTENTE = GeneradorExportacionMessages.getString("constantes.ENVIO_INEXISTENTE");
	/**
	 * Sequence identifiers for the envio and recepcion codes, also kept in the resource rather
	 * than in code.
	 */
	public final static String CODIGO_ENVIO_SEQUENCE = GeneradorExportacionMessages.getString("constantes.CODIGO_ENVIO_SEQUENCE");
	public final static String CODIGO_RECEPCION_SEQUENCE = GeneradorExportacionMessages.getString("constantes.CODIGO_RECEPCION_SEQUENCE");
	//Tipos de Dato
	public final static String TIPO_DATO_ENTERO = GeneradorExportacionMessages.getString("constantes.TIPO_DATO_ENTERO");
	public final static String VALOR_ENTERO_DEFAULT = GeneradorExportacionMessages.getString("constantes.VALOR_ENTERO_DEFAULT");	
	public final static String TIPO_DATO_ENTERO_LARGO = GeneradorExportacionMessages.getString("constantes.TIPO_DATO_ENTERO_LARGO");
	public final static String TIPO_DATO_MONEDA = GeneradorExportacionMessages.getString("constantes.TIPO_DATO_MONEDA");
	public final static String VALOR_MONEDA_DEFAULT = GeneradorExportacionMessages.getString("constantes.VALOR_MONEDA_DEFAULT");
	public final static String TIPO_DATO_TEXTO = GeneradorExportacionMessages.getString("constantes.TIPO_DATO_TEXTO");
	public final static String VALOR_TEXTO_DEFAULT = GeneradorExportacionMessages.getString("constantes.VALOR_TEXTO_DEFAULT");	
	public final static String TIPO_DATO_FECHA = GeneradorExportacionMessages.getString("constantes.TIPO_DATO_FECHA");
	public final static String ENVIO_ESTADO_REGISTRADO = GeneradorExportacionMessages.getString("constantes.ENVIO_ESTADO_REGISTRADO");
	/**
	 * Both alignment values and the decimal defaults come back as Strings.
	 * DEFAULT_POSICIONES_DECIMALES must be converted before it is used as a count.
	 */
	public final static String ALINEACION_IZQUIERDA = GeneradorExportacionMessages.getString("constantes.ALINEACION_IZQUIERDA");
	public final static String ALINEACION_DERECHA = GeneradorExportacionMessages.getString("constantes.ALINEACION_DERECHA");
	public final static String DEFAULT_POSICIONES_DECIMALES = GeneradorExportacionMessages.getString("constantes.DEFAULT_POSICIONES_DECIMALES");
	public final static String DEFAULT_SEPARADOR_DECIMALES = GeneradorExportacionMessages.getString("constantes.DEFAULT_SEPARADOR_DECIMALES");


	
	//tipo de Recepcion
	public final static String RECEPCION_TIPORECEPCION_FILE = GeneradorExportacionMessages.getString("constantes.RECEPCION_TIPORECEPCION_FILE");
	public final static String RECEPCION_TIPORECEPCION_INPUTSTREAM = GeneradorExportacionMessages.getString("constantes.RECEPCION_TIPORECEPCION_INPUTSTREAM");	
	//estados de Recepcion
	public final static String RECEPCION_ESTADORECEPCION_REGISTRADO = GeneradorExportacionMessages.getString("constantes.RECEPCION_ESTADORECEPCION_REGISTRADO");
	public final static String RECEPCION_ESTADORECEPCION_EN_PROCESO = GeneradorExportacionMessages.getString("constantes.RECEPCION_ESTADORECEPCION_EN_PROCESO");
	public final static String RECEPCION_ESTADORECEPCION_TERMINADO_EXITOSAMENTE = GeneradorExportacionMessages.getString("constantes.RECEPCION_ESTADORECEPCION_TERMINADO_EXITOSAMENTE");
	public final static String RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR = GeneradorExportacionMessages.getString("constantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR");
	//estados de Detalle de Recepcion
	public final static int DETALLERECEPCION_ESTADODETALLE_NO_LEIDO = GeneradorExportacionMessages.getInt("constantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO");
	public final static int DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE = GeneradorExportacionMessages.getInt("constantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE");
	public final static int DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO = GeneradorExportacionMessages.getInt("constantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO");
	public final static int DETALLERECEPCION_ESTADODETALLE_ERROR_FORMATO = GeneradorExportacionMessages.getInt("constantes.DETALLERECEPCION_ESTADODETALLE_ERROR_FORMATO");

	/**
	 * Both context paths use keys outside the "constantes." prefix, so they live in a different
	 * part of the same resource.
	 */
	public static final String GENERADOR_EXPORTACION_BATCH_CONTEXTPATH = GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.batch.contextpath");
	
	public static final String GENERADOR_EXPORTACION_CONTEXTPATH = GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.contextpath");
	
	/**
	 * A literal, so Java inlines it into every class that references it. Changing it means
	 * recompiling those classes too.
	 */
	public static final String GENERADOR_EXPORTACION_BATCH_SERVICE = "fwkGeneradorExportacionBatchService";

}
