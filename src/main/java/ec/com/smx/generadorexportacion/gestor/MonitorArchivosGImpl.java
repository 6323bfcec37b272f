/*
 * Reads and writes flat text files whose layout comes from a format definition: a FormatoDTO plus
 * ordered CampoFormatoDTO lists for header, detail and total records, where each field carries a
 * type, width, padding, alignment and a bean property path or table column. Imports read
 * DetalleRecepcionDTO lines from a stream and classify each one as header, detail or total. Each
 * line is then parsed field by field into a bean through reflection and into a column map, rows
 * are inserted or updated through ManejoArchivoP, and the reception status and every line are
 * saved at the end. Exports take a collection or a query result; when the format has a header or
 * total, the first element feeds the header and the last feeds the total, every element in between
 * becomes a detail line, and listeners are notified per line, at the end and on error. The two
 * injected collaborators are the only shared state and must be set through their setters before
 * any public method runs.
 */
package ec.com.smx.generadorexportacion.gestor;

import EncriptaSMX.EncriptaLineaSMX;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.common.util.ConverterUtil;
import ec.com.smx.framework.common.util.JulianDay;
import ec.com.smx.framework.gestor.ISequenceDataBaseGestor;
import ec.com.smx.framework.resources.FrameworkMessages;
import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.ParametroEnvioDTO;
import ec.com.smx.generadorexportacion.dto.ParametroFormatoDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.dto.id.RecepcionID;
import ec.com.smx.generadorexportacion.estructura.InfoFormatoEST;
import ec.com.smx.generadorexportacion.estructura.InfoRecepcionEST;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.gestor.proceso.MigracionProceso2;
import ec.com.smx.generadorexportacion.listener.GeneracionExportacionListener;
import ec.com.smx.generadorexportacion.listener.ImportacionListener;
import ec.com.smx.generadorexportacion.persistencia.ManejoArchivoP;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionConstantes;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * Implements ManejoArchivoG without a constructor that sets its fields, so the persistence and
 * sequence collaborators are null until the setters are called.
 */
public class MonitorArchivosGImpl implements ManejoArchivoG {
	/**
	 * Performs every lookup, row insert or update, and DTO create or update in this class; most
	 * public methods dereference it directly.
	 */
	private ManejoArchivoP manejoArchivoPersistencia;
	/**
	 * Supplies the numeric part of envío and recepción codes; only inicializarEnvio and
	 * inicializarRecepcion read it.
	 */
	private ISequenceDataBaseGestor sequenceDataBase;
	
	/**
	 * Mutable pair of Integers that calcularLongitudLinea fills as an out-parameter with the start
	 * offset and the width of a counter field. It is an inner, non-static class, so it can only be
	 * created from an instance method of the enclosing class.
	 */
	public class DummyIntegerBean
		{
		/**
		 * Offset within a fixed-width line where the counter field starts; leerFilasSinSaltoLinea
		 * seeds it with -1 to mean that no counter field was found.
		 */
		private Integer integerValue;
		/**
		 * Width in characters of the counter field, also seeded with -1 for "not found".
		 */
		private Integer integerValue1;
	
		/**
		 * Getter for property integerValue.
		 * @return Value of property integerValue.
		 */
		public Integer getIntegerValue() {
			return this.integerValue;
		}
	
	
		/**
		 * Getter for property integerValue1.
		 * @return Value of property integerValue1.
		 */
		public Integer getIntegerValue1() {
			return this.integerValue1;
		}
	
	
		/**
		 * Setter for property integerValue.
		 * @param integerValue New value of property integerValue.
		 */
		public void setIntegerValue(Integer integerValue) {
			this.integerValue = integerValue;
		}
	
	
		/**
		 * Setter for property integerValue1.
		 * @param integerValue1 New value of property integerValue1.
		 */
		public void setIntegerValue1(Integer integerValue1) {
			this.integerValue1 = integerValue1;
		}
	
	}

	/**
	 * Builds a new SimpleDateFormat on every call instead of keeping a shared one, because that
	 * class keeps parse state per instance. Parsing is lenient by default, so out-of-range day or
	 * month values roll over into later dates rather than failing. A null pattern, null text or
	 * unparseable text all end up wrapped with ERROR_FORMATO_FECHA, which traducirStringATipo then
	 * turns into a null value.
	 */
	private static Date formatearFecha(String campoLeido, String patronFecha) throws GeneradorExportacionException {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(patronFecha);
			return dateFormat.parse(campoLeido);
		} catch (Exception ex) {
			throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FORMATO_FECHA,ex);
		}
	}
	
	/**
	 * Turns numeric text into the dot-decimal form that Double and Float parse. An empty separator
	 * means the decimals are implied by position: "12345" with 2 decimals becomes "123.45", and
	 * "5" with 2 decimals is padded to "005" and becomes "0.05". Any other separator except "." is
	 * replaced through replaceAll, which reads it as a regular expression. A null separator throws
	 * on equals, and the caller's catch turns that into a null value.
	 */
	private static String formatearFlotante(String campoLeido, String separadorDecimales, int posicionesDecimales) {
		if (separadorDecimales.equals(""))
			{
			// Left-pads with zeros until there is at least one digit before the point; with 0
			// decimals, "123" becomes "123.", which still parses as 123.0.
			while (campoLeido.length()<posicionesDecimales+1)
				campoLeido="0"+campoLeido;
			campoLeido=campoLeido.substring(0,campoLeido.length()-posicionesDecimales)+"."
				+campoLeido.substring(campoLeido.length()-posicionesDecimales);
			}
		else if (!separadorDecimales.equals("."))
			campoLeido=campoLeido.replaceAll(separadorDecimales,".");
		return campoLeido;
	}
	
	/**
	 * Needs a public no-argument constructor on the named class. Any failure to load or
	 * instantiate it is wrapped with ERROR_NO_PUDO_CREAR_INSTANCIA plus the class name.
	 */
	private static Object instanciarObjeto(String nombreClase) throws GeneradorExportacionException{
		try {
			Class clase=Class.forName(nombreClase);
			Constructor constructor=clase.getConstructor();
			return constructor.newInstance();
		} catch (Exception ex) {
			throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_NO_PUDO_CREAR_INSTANCIA+" : "+nombreClase,ex);
		}
	}
	
	/**
	 * Converts one raw field into two typed values. The value typed by the format's tipoDato goes
	 * into the column map, and the value typed by the bean getter's return type is set on the
	 * bean. Padding is stripped first and an empty result is replaced by the field default.
	 * Conversion errors are raised as GeneradorExportacionException so that
	 * obtenerEstadoLecturaObjeto can flag the field and keep going.
	 */
	private static void leerValorImportacion(Object     objeto, 
											 HashMap<CampoFormatoDTO, Object> hashMapRegistro,
											 String     campoLeido, 
											 CampoFormatoDTO campoFormato) throws GeneradorExportacionException {
		try {
			// Obtener el tipo para ese campo del formato y el tipo de ese campo en el objeto destino
			String nombrePropiedad=campoFormato.getNombrePropiedad();
			// With the force flag set, the type comes only from tipoDato (Integer, Long, Date,
			// Double, or String for anything else), whatever the bean declares.
			Class  tipoPropiedadFormato=obtenerTipoPropiedad(objeto,nombrePropiedad,true,campoFormato,true);
			// Resolves the type through the getter chain. Because crearInstancias is true, any
			// null intermediate object on a dotted path is instantiated and set on the bean as a
			// side effect. A null bean or an empty property name falls back to the format type.
			Class  tipoPropiedadBean=obtenerTipoPropiedad(objeto,nombrePropiedad,true,campoFormato,false);
			
			// A null type means the getter lookup failed, for example because the property does
			// not exist on the bean class.
			if ((tipoPropiedadFormato==null)||(tipoPropiedadBean==null))
				throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_SET_PROPIEDAD + ": " + objeto.getClass().getName() + "." + nombrePropiedad);
			
			// Limpiar el campo leido
			String alineacion=campoFormato.getAlineacion();
			String caracterRelleno=campoFormato.getCaracterRelleno();
			// A null padding character is treated as "no padding", so the stripping step below is
			// skipped.
			if (caracterRelleno==null) 
				caracterRelleno="";
			String separadorDecimales=campoFormato.getSeparadorDecimales();
			String patronFecha=campoFormato.getPatron();
			// Missing decimal positions count as 0, which formatearFlotante handles by appending a
			// bare point.
			int posicionesDecimales=(campoFormato.getPosicionesDecimales()!=null)?
										campoFormato.getPosicionesDecimales().intValue():0;
			// Right-aligned fields were padded on the left, so leading pad characters are removed;
			// left-aligned fields lose trailing ones. For example, "000123" with pad "0" and right
			// alignment becomes "123". A field made only of pad characters, such as "0000",
			// becomes empty and then takes the default value below.
			if (!caracterRelleno.equals("")&&!campoLeido.equals(""))
				{
				if (alineacion.equals(GeneradorExportacionConstantes.ALINEACION_DERECHA))
					{
					while (campoLeido.startsWith(caracterRelleno))
						campoLeido=campoLeido.substring(1);
					}
				else if (alineacion.equals(GeneradorExportacionConstantes.ALINEACION_IZQUIERDA))
					{
					while (campoLeido.endsWith(caracterRelleno))
						campoLeido=campoLeido.substring(0,campoLeido.length()-1);
					}
				}
			
			
			// The default may be null. A null then converts to null for every type, and the check
			// below lets it through because only non-empty text that fails to convert is an error.
			if (campoLeido.equals(""))
				{
				campoLeido=campoFormato.getValorDefecto();
				}
			
			Object valorFormato=traducirStringATipo(campoLeido, tipoPropiedadFormato, 
												separadorDecimales, posicionesDecimales, patronFecha);
			Object valorBean=traducirStringATipo(campoLeido, tipoPropiedadBean, 
												separadorDecimales, posicionesDecimales, patronFecha);
			// Both conversions must succeed for non-empty text. Text such as "12a" in an Integer
			// field makes this throw, while empty or null text may legitimately produce null.
			if (((valorFormato==null)||(valorBean==null))&&(campoLeido!=null)&&(!campoLeido.equals("")))
				throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_SET_PROPIEDAD + ": " + nombrePropiedad + " = " + campoLeido);
			
			
			// Setear el dato
			if ((objeto!=null)&&(campoFormato.getNombrePropiedad()!=null)&&
				(!campoFormato.getNombrePropiedad().equals("")))
				{
				setearValorPropiedad(objeto,nombrePropiedad,valorBean,true);
				}
			
			// The map is keyed by the field definition object itself and is only filled for fields
			// that name a destination column.
			if ((hashMapRegistro!=null)&&(campoFormato.getNombreCampo()!=null)&&
				(!campoFormato.getNombreCampo().equals("")))
				{
				hashMapRegistro.put(campoFormato,valorFormato);
				}
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		}
		return;
	}
	
	/**
	 * Picks a conversion by exact class equality, so subclasses and primitive types such as
	 * int.class do not match and fall through to the unsupported-type exception. Any other
	 * conversion failure yields null instead of throwing, so callers can tell "bad text" (null)
	 * from "unsupported type" (exception).
	 */
	private static Object traducirStringATipo(String campoLeido, Class  tipoPropiedad, 
			String separadorDecimales, int posicionesDecimales, String patronFecha) 
			throws GeneradorExportacionException {
		Object valor=null;
		if (tipoPropiedad.equals(String.class)) {
			valor=campoLeido;
							}
		else if (tipoPropiedad.equals(Boolean.class)) {
			try {
				// The Boolean constructor gives true only for "true" in any letter case and false
				// for everything else, including null, so this branch never yields null.
				valor=new Boolean(campoLeido);
			} catch (Exception ex) {
				valor=null;
				}
		} else if (tipoPropiedad.equals(Integer.class)) {
			try {
				// Empty or non-numeric text throws NumberFormatException here, which becomes null.
				valor=new Integer(campoLeido);
			} catch (Exception ex) {
				valor=null;
				}
		} else if (tipoPropiedad.equals(Long.class)) {
			try {
				valor=new Long(campoLeido);
			} catch (Exception ex) {
				valor=null;
				}
		} else if (tipoPropiedad.equals(Double.class)) {
			try {
				// Double and Float first go through formatearFlotante, so implied-decimal text
				// such as "12345" with 2 decimals parses as 123.45.
				campoLeido=formatearFlotante(campoLeido, separadorDecimales, posicionesDecimales);
				valor=new Double(campoLeido);
			} catch (Exception ex) {
				valor=null;
				}
		} else if (tipoPropiedad.equals(Float.class)) {
			try {
				campoLeido=formatearFlotante(campoLeido, separadorDecimales, posicionesDecimales);
				valor=new Float(campoLeido);
			} catch (Exception ex) {
				valor=null;
				}
		} else if (tipoPropiedad.equals(Date.class)) {
			try {
				// A parse failure, including a null or empty pattern that does not match, yields
				// null.
				valor = formatearFecha(campoLeido, patronFecha);
			} catch (Exception ex) {
				valor=null;
				}
		} else if (tipoPropiedad.equals(java.sql.Date.class)) {
			try {
				Date valor1 = formatearFecha(campoLeido, patronFecha);
				// java.sql.Date, Time and Timestamp are all built from the millisecond value of
				// the same parsed instant.
				valor  = new java.sql.Date(valor1.getTime());
			} catch (Exception ex) {
				valor=null;
			}
		} else if (tipoPropiedad.equals(Time.class)) {
			try {
				Date valor1 = formatearFecha(campoLeido, patronFecha);
				valor  = new Time(valor1.getTime());
			} catch (Exception ex) {
				valor=null;
			}
		} else if (tipoPropiedad.equals(Timestamp.class)) {
			try {
				Date valor1 = formatearFecha(campoLeido, patronFecha);
				valor  = new Timestamp(valor1.getTime());
			} catch (Exception ex) {
				valor=null;
			}
		} else {
				// Tipo no soportado
				throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_TIPO_DATO_IMPORTACION_NO_SOPORTADO + ": " + tipoPropiedad.getName());
		}
		return valor;
	}

	/**
	 * Parses one record's content against a field list and returns a status code. The code starts
	 * at LEIDO_CORRECTAMENTE and has error flags OR-ed in as problems appear; a problem in one
	 * field does not stop the others from being read. Any unexpected exception replaces the whole
	 * status with NO_LEIDO. The accumulated observation text is always written back to registro,
	 * even when it is empty.
	 */
	private static Integer obtenerEstadoLecturaObjeto(DetalleRecepcionDTO registro, 
													 FormatoDTO          formato, 
													 Collection<CampoFormatoDTO>   camposFormato, 
													 Object                    objeto, 
													 HashMap<CampoFormatoDTO, Object> hashMapRegistro,
													 ImportacionListener[]		listener,
													 Map<String,String>		   variables) {
		// Every recoverable problem ORs in the same ERROR_LONGITUD_REGISTRO flag, so the status
		// alone cannot tell a truncation from a conversion failure; the observation text carries
		// the detail.
		int result=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE;
		String observacionRegistro="";
		
		try {
			String contenidoRegistro=registro.getContenidoRegistro();
			
			// A non-empty field separator selects delimited parsing; otherwise each field is cut
			// by its configured width.
			if (((formato.getSeparadorCampos()!=null))&&(!formato.getSeparadorCampos().equals("")))
				{
				// Lectura por separador de campos (utiliza leerCampo)
				
				String separadorCampos=formato.getSeparadorCampos();
				// split takes a regular expression, in which a bare "|" is alternation and would
				// match the empty string between every character, so it is escaped.
				if (separadorCampos.equals("|"))
					separadorCampos="\\"+separadorCampos;
				// A limit of -1 keeps trailing empty tokens, so "a;b;" yields three tokens and
				// empty last fields still line up with their definitions.
				String[] arregloValoresString=contenidoRegistro.split(separadorCampos,-1);
				// Copies the fields into a list for index access; the collection's iteration order
				// must match the column order in the file.
				ArrayList<CampoFormatoDTO> arrayListCamposFormato=new ArrayList<CampoFormatoDTO>(camposFormato);
				int longitud=0;
				// Advances only for fields that are read from the line, so fields filled from
				// defaults consume no token. For example, fields A (read), B (not read) and C
				// (read) on "x;y" give A="x", B its default and C="y".
				int indiceLeido=0;
				for (int i=0;i<arrayListCamposFormato.size();i++)
					{
					CampoFormatoDTO campoFormato=arrayListCamposFormato.get(i);
					
					
					// A null leerCampo counts as "read from the file", the same as true.
					if ((campoFormato.getLeerCampo()==null)||(campoFormato.getLeerCampo()))
						{
						String campoLeido=null;
						// More field definitions than tokens: the field is flagged and left unset,
						// and the loop goes on so every missing field is reported.
						if (indiceLeido>=arregloValoresString.length)
							{
							result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
							LogFramework.getLogger().error("ERROR:  Linea "+registro.getId().getCodigoDetalle()+"; Campo "+campoFormato.getId().getCodigoCampoFormato()+" no alcanza a ser leido");
							observacionRegistro+="\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"): No alcanza a ser leido.";
						}
						else
							{
							campoLeido=arregloValoresString[indiceLeido];
							indiceLeido++;
							longitud=campoFormato.getLongitud();
							int longitudCampoLeido=campoLeido.length();
							
							// Aquí se verifica que el campo leído no exceda la longitud establecida
							// y de ser así, truncarlo al tamaño.
							if (longitudCampoLeido>longitud)
								{
								result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
								LogFramework.getLogger().error("ERROR:  Linea "+registro.getId().getCodigoDetalle()+"; Campo "+campoFormato.getId().getCodigoCampoFormato()+" con un valor "+campoLeido+" excede la longitud esperada y serï¿½ truncado");
								observacionRegistro=observacionRegistro+"\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"/"+campoLeido+"): Truncado.";
								// En función de la alineación del campo, truncar por la izquierda o por la derecha
								if (campoFormato.getAlineacion().equals(GeneradorExportacionConstantes.ALINEACION_IZQUIERDA))
									campoLeido=campoLeido.substring(0,longitud);
								else
									campoLeido=campoLeido.substring(longitudCampoLeido-longitud,longitudCampoLeido);
								}
							try {
								leerValorImportacion(objeto, hashMapRegistro, campoLeido, campoFormato);
							} catch (GeneradorExportacionException ex) {
								result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
								LogFramework.getLogger().error("ERROR:  Linea "+registro.getId().getCodigoDetalle()+"; Campo "+campoFormato.getId().getCodigoCampoFormato()+" no pudo ser leido");
								observacionRegistro+="\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"): No pudo ser leido.";
								LogFramework.getLogger().error("Error",ex);
							}
							}
						}
					else
						{
						// Aquí se deben leer los valores por defecto no leídos en el campo
						String campoLeido=obtenerValorDefectoCampo(campoFormato.getValorDefecto(),variables);
						try {
							leerValorImportacion(objeto, hashMapRegistro, campoLeido, campoFormato);
						} catch (GeneradorExportacionException ex) {
							result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
							LogFramework.getLogger().error("ERROR:  Linea "+registro.getId().getCodigoDetalle()+"; Campo "+campoFormato.getId().getCodigoCampoFormato()+" no pudo ser leido");
							observacionRegistro+="\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"): No pudo ser leido.";
							LogFramework.getLogger().error("Error",ex);
						}
						}
					}
				}
			else
				{
				// Leer respetando la longitud de cada campo
				int offset=0;
				int longitud=0;
				String campoLeido="";
				
				Iterator iteratorCampos=camposFormato.iterator();
				while (iteratorCampos.hasNext()) {
					CampoFormatoDTO campoFormato=(CampoFormatoDTO)iteratorCampos.next();
					
					// Verificar si el campo se lee del archivo (o se llena con valores por defecto)
					if ((campoFormato.getLeerCampo()!=null)&&(!campoFormato.getLeerCampo()))
						{
						campoLeido=obtenerValorDefectoCampo(campoFormato.getValorDefecto(),variables);
						try {
							leerValorImportacion(objeto, hashMapRegistro, campoLeido, campoFormato);
						} catch (GeneradorExportacionException ex) {
							result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
							LogFramework.getLogger().error("ERROR: Linea "+registro.getId().getCodigoDetalle()+"; Campo "+campoFormato.getId().getCodigoCampoFormato()+" no pudo ser leido");
							observacionRegistro+="\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"): No pudo ser leido.";
							LogFramework.getLogger().error("Error",ex);
						}
						continue;
						}
					
					longitud=campoFormato.getLongitud();
					// The record ended before this field started; the field is flagged, and the
					// offset still advances below so later fields are reported as well.
					if (offset>=contenidoRegistro.length())
						{
						result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
						LogFramework.getLogger().error("ERROR: Linea "+registro.getId().getCodigoDetalle()+"; Campo "+campoFormato.getId().getCodigoCampoFormato()+" no alcanza a ser leido");
						observacionRegistro+="\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"): No alcanza a ser leido.";
					} 
					else
					{
					// Clamps the end to the record length so a short last field is read partially
					// and flagged. For example, with length 10, offset 8 and width 5,
					// substring(8,10) yields 2 characters, fewer than 5, so the field is flagged
					// but still converted.
					int maximoOffset=offset+longitud;
					if (maximoOffset>contenidoRegistro.length())
						maximoOffset=contenidoRegistro.length();
					
					campoLeido=contenidoRegistro.substring(offset,maximoOffset);
					
					if (campoLeido.length()<longitud)
						{
						result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
						LogFramework.getLogger().error("ERROR:  Linea "+registro.getId().getCodigoDetalle()+";  Campo "+campoFormato.getId().getCodigoCampoFormato()+" no pudo ser leido completamente");
						observacionRegistro+="\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"): No pudo ser leido completamente.";
						}
					try {
						leerValorImportacion(objeto, hashMapRegistro, campoLeido, campoFormato);
					} catch (GeneradorExportacionException ex) {
						result|=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
						LogFramework.getLogger().error("ERROR:  Linea "+registro.getId().getCodigoDetalle()+"; Campo "+campoFormato.getId().getCodigoCampoFormato()+" no pudo ser leido");
						observacionRegistro+="\n("+registro.getId().getCodigoDetalle()+","+campoFormato.getId().getCodigoCampoFormato()+"): No pudo ser leido.";
						LogFramework.getLogger().error("Error",ex);
					}
					}
					// Advances by the configured width even when the field was missing, keeping
					// later fields at their nominal positions.
					offset+=longitud;
					}
				}
		} catch (Exception ex) {
			LogFramework.getLogger().error("Error",ex);
			result=GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO;
		}
		
		registro.setObservacionRegistro(observacionRegistro);
		return new Integer(result);
	}
	
	/**
	 * Resolves the Java type used to convert a field. When the type is forced, or there is no bean
	 * or property name, it maps tipoDato (ENTERO to Integer, ENTERO_LARGO to Long, FECHA to Date,
	 * MONEDA to Double, anything else to String), and a null campoFormato gives null. Otherwise it
	 * walks a dotted path through getters and returns the last getter's return type. Reflection
	 * errors are logged and give null.
	 */
	private static Class obtenerTipoPropiedad(Object registro, String nombrePropiedad, boolean crearInstancias,
		CampoFormatoDTO campoFormato, boolean forzarTipoDatoFormato) {
		Class result=null;
		if ((forzarTipoDatoFormato)||(registro==null)||(nombrePropiedad==null)||(nombrePropiedad.equals("")))
			{
			if (campoFormato!=null)
			{
				if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO))
					result=Integer.class;
				else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO))
					result=Long.class;
				else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA))
					result=Date.class;
				else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
					result=Double.class;
				else
					result=String.class;
				}
			}
			else
			try {
				Class clase=registro.getClass();
				Class[] noParamsClass=new Class[0];
				Object[] noParams=new Object[0];
				// Splits only at the first dot and recurses on the rest: "cliente.direccion.calle"
				// calls getCliente and then resolves "direccion.calle" on the child.
				int indicePunto=nombrePropiedad.indexOf('.');
				if (indicePunto>=0)
					{
					// Es una propiedad compuesta
					String nombrePropiedadHijo=nombrePropiedad.substring(0,indicePunto);
					String nombrePropiedad2=nombrePropiedad.substring(indicePunto+1);
					
					// Builds the getter name by upper-casing the first letter, so "cliente"
					// becomes "getCliente"; only get-prefixed, no-argument getters are found.
					String nombreGetter="get"+nombrePropiedadHijo.substring(0,1).toUpperCase()+
										nombrePropiedadHijo.substring(1);
					Method metodo=clase.getMethod(nombreGetter,noParamsClass);
					Object objetoHijo=metodo.invoke(registro, noParams);
					if ((objetoHijo==null)&&(crearInstancias))
						{
						// Creates the child from the getter's declared return type, which must be
						// a concrete class with a public no-argument constructor.
						objetoHijo=instanciarObjeto(metodo.getReturnType().getName());
						
						String nombreSetter="set"+nombrePropiedadHijo.substring(0,1).toUpperCase()+
								nombrePropiedadHijo.substring(1);
						Class[] clasParamSetter=new Class[1];
						// Looks up the setter by the new object's runtime class, which is the
						// getter's return type because the object was created from that class
						// name.
						clasParamSetter[0]=objetoHijo.getClass();
						Object[] paramsSetter=new Object[1];
						paramsSetter[0]=objetoHijo;
						
						Method metodoSetter=clase.getMethod(nombreSetter,clasParamSetter);
						metodoSetter.invoke(registro, paramsSetter);
						}
					
					// The recursion passes a null field definition, so a null child that was not
					// created leads to a null result rather than the format type.
					result=obtenerTipoPropiedad(objetoHijo,nombrePropiedad2,crearInstancias, null, forzarTipoDatoFormato);
					} 
				else
					{
					// Es una propiedad simple
					String nombreGetter="get"+nombrePropiedad.substring(0,1).toUpperCase()+
										nombrePropiedad.substring(1);
					Method metodo=clase.getMethod(nombreGetter,noParamsClass);
					// For a simple property the getter's return type is used as is; a primitive
					// such as int.class is later rejected by traducirStringATipo as unsupported.
					result=metodo.getReturnType();
					}
			} catch (Exception ex) {
				LogFramework.getLogger().error("Error",ex);
				result=null;
			}
		return result;
	}
	
	/**
	 * Reads a value along a dotted getter path without creating anything. A null intermediate
	 * object makes the recursive call fail on getClass; that failure is caught and logged, and the
	 * result is null, which escribirDatoFormato then replaces with a default.
	 */
	private static Object obtenerValorPropiedad(Object registro, String nombrePropiedad) {
		Object result=null;
		try {
			Class clase=registro.getClass();
			Class[] noParamsClass=new Class[0];
			Object[] noParams=new Object[0];
			int indicePunto=nombrePropiedad.indexOf('.');
			if (indicePunto>=0)
				{
				// Es una propiedad compuesta
				String nombrePropiedadHijo=nombrePropiedad.substring(0,indicePunto);
				String nombrePropiedad2=nombrePropiedad.substring(indicePunto+1);
				
				String nombreGetter="get"+nombrePropiedadHijo.substring(0,1).toUpperCase()+
									nombrePropiedadHijo.substring(1);
				Method metodo=clase.getMethod(nombreGetter,noParamsClass);
				Object objetoHijo=metodo.invoke(registro, noParams);
				result=obtenerValorPropiedad(objetoHijo,nombrePropiedad2);
				} 
			else
				{
				// Es una propiedad simple
				String nombreGetter="get"+nombrePropiedad.substring(0,1).toUpperCase()+
									nombrePropiedad.substring(1);
				Method metodo=clase.getMethod(nombreGetter,noParamsClass);
				result=metodo.invoke(registro, noParams);
				}
		} catch (Exception ex) {
			LogFramework.getLogger().error("Error",ex);
			result=null;
		}
		return result;
	}
	
	/**
	 * Sets a value along a dotted path, creating missing intermediate objects when crearInstancias
	 * is true. The setter's parameter type is taken from the matching getter's return type, so the
	 * getter and setter must agree. Passing null to a primitive setter parameter, or a value of
	 * the wrong class, makes invoke throw, which is wrapped with the class and property name.
	 */
	private static void setearValorPropiedad(Object registro, String nombrePropiedad, Object value, 
			boolean crearInstancias) throws GeneradorExportacionException 
		{
		try {
			Class clase=registro.getClass();
			Class[] noParamsClass=new Class[0];
			Object[] noParams=new Object[0];
			int indicePunto=nombrePropiedad.indexOf('.');
			if (indicePunto>=0)
				{
				// Es una propiedad compuesta
				String nombrePropiedadHijo=nombrePropiedad.substring(0,indicePunto);
				String nombrePropiedad2=nombrePropiedad.substring(indicePunto+1);
				
				String nombreGetter="get"+nombrePropiedadHijo.substring(0,1).toUpperCase()+
									nombrePropiedadHijo.substring(1);
				Method metodo=clase.getMethod(nombreGetter,noParamsClass);
				Object objetoHijo=metodo.invoke(registro, noParams);
				if ((objetoHijo==null)&&(crearInstancias))
					{
					objetoHijo=instanciarObjeto(metodo.getReturnType().getName());
					
					String nombreSetter="set"+nombrePropiedadHijo.substring(0,1).toUpperCase()+
							nombrePropiedadHijo.substring(1);
					Class[] clasParamSetter=new Class[1];
					clasParamSetter[0]=objetoHijo.getClass();
					Object[] paramsSetter=new Object[1];
					paramsSetter[0]=objetoHijo;
					
					Method metodoSetter=clase.getMethod(nombreSetter,clasParamSetter);
					metodoSetter.invoke(registro, paramsSetter);
					}
				
				setearValorPropiedad(objetoHijo,nombrePropiedad2,value,crearInstancias);
				} 
			else
				{
				// Es una propiedad simple
				String nombreGetter="get"+nombrePropiedad.substring(0,1).toUpperCase()+
									nombrePropiedad.substring(1);
				String nombreSetter="set"+nombrePropiedad.substring(0,1).toUpperCase()+
									nombrePropiedad.substring(1);
				
				Method metodoGetter=clase.getMethod(nombreGetter,noParamsClass);
				
				Class[] clasParamSetter=new Class[1];
				// Reflection unboxes wrapper values for primitive parameters, so an Integer value
				// can still reach a setter that takes an int.
				clasParamSetter[0]=metodoGetter.getReturnType();
				Object[] paramsSetter=new Object[1];
				paramsSetter[0]=value;
				Method metodoSetter=clase.getMethod(nombreSetter,clasParamSetter);
				metodoSetter.invoke(registro, paramsSetter);
				}
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			LogFramework.getLogger().error("Error",ex);
			throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_SET_PROPIEDAD + ": " + registro.getClass().getName() + "." + nombrePropiedad,ex);
		}
	}
	
	/**
	 * Passes the update to the persistence layer; hashMapId holds the columns that identify the
	 * row and hashMap holds the values to write.
	 */
	private void actualizarRegistro(String      nombreTabla ,
									HashMap<CampoFormatoDTO, Object> hashMap     ,
									HashMap<CampoFormatoDTO, Object> hashMapId   , 
									Connection  conexion    )
			throws GeneradorExportacionException {
		this.getManejoArchivoPersistencia().actualizarRegistro(nombreTabla,hashMap,hashMapId,conexion);
	}
	
	/**
	 * Adds up the field widths to get the record length. When dummyBean is given, the start offset
	 * and width of each counter field are stored in it, with the last one seen winning. For
	 * example, widths 3, 5 (counter) and 4 return 12 and store (3, 5).
	 */
	private int calcularLongitudLinea(Collection camposFormato, DummyIntegerBean dummyBean) {
		int result=0;
		
		Iterator iteratorCampos=camposFormato.iterator();
		while (iteratorCampos.hasNext()) {
			CampoFormatoDTO campoFormato=(CampoFormatoDTO)iteratorCampos.next();
			if (((campoFormato.getEsContador()!=null)&&(campoFormato.getEsContador()))&&(dummyBean!=null))
				{
				dummyBean.setIntegerValue(new Integer(result));
				dummyBean.setIntegerValue1(campoFormato.getLongitud());
				}
			result+=campoFormato.getLongitud().intValue();
		}
		return result;	
	}
	
	/**
	 * Renders one field for output. The value is chosen first: a counter field takes contador, a
	 * null value takes the field default without variable substitution, and if that is still null
	 * a per-type constant is used (the current date for dates). The value is then formatted by
	 * type and padded or cut to the field width by rellenarCadena. A tipoDato that matches none of
	 * the known types yields an empty string.
	 */
	private String escribirDatoFormato(Object campo, CampoFormatoDTO campoFormato, String contador) {
		// Calcular cuál es el valor del campo
		Boolean esContador=campoFormato.getEsContador();
		if (esContador==null)
			esContador=Boolean.FALSE;
		
		Object valorCampo=campo;
		// Counter fields print the record count passed in by the caller and ignore the bean value
		// entirely.
		if (esContador)
			valorCampo=contador;
		
		if (valorCampo==null)
			valorCampo=obtenerValorDefectoCampo(campoFormato.getValorDefecto(),null);

		// Defaults from the field definition are Strings, so numeric fields that fall back to them
		// are printed through toString without decimal formatting.
		if (valorCampo==null)
			{
			if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO))
				valorCampo=GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO))
				valorCampo=GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
				valorCampo=GeneradorExportacionConstantes.VALOR_MONEDA_DEFAULT;
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO))
				valorCampo=GeneradorExportacionConstantes.VALOR_TEXTO_DEFAULT;
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA))
				valorCampo=ConverterUtil.getCurrentDate();
			}
		
		// De acuerdo al tipo de campo, convertirlo a un string con formato
		String result="";
		
		// Obtener parámetros de formatos (caracterRelleno, alineacion, separadorDecimales, etc.)
		String caracterRelleno=campoFormato.getCaracterRelleno();
		String alineacion=campoFormato.getAlineacion();	
		
		// With no padding configured, numbers and dates pad with "0" and text pads with a space.
		if ((caracterRelleno==null)||(caracterRelleno.equals("")))
			{
			if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO))
				caracterRelleno="0";
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO))
				caracterRelleno="0";
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
				caracterRelleno="0";
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO))
				caracterRelleno=" ";
			else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA))
				caracterRelleno="0";
			}
		
		Integer posicionesDecimales=campoFormato.getPosicionesDecimales();
		if (posicionesDecimales==null)
			posicionesDecimales=new Integer(GeneradorExportacionConstantes.DEFAULT_POSICIONES_DECIMALES);
		
		String separadorDecimales=campoFormato.getSeparadorDecimales();
		if (separadorDecimales==null)
			separadorDecimales=GeneradorExportacionConstantes.DEFAULT_SEPARADOR_DECIMALES;
		
		String patron=campoFormato.getPatron();
		
		// Formatear el elemento
		if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO))
			{
			result=valorCampo.toString();
			result=rellenarCadena(result,campoFormato.getLongitud(),caracterRelleno,alineacion);
			} 
		else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO))
			{
			result=valorCampo.toString();
			result=rellenarCadena(result,campoFormato.getLongitud(),caracterRelleno,alineacion);
			}
		else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
			{
			// Builds the DecimalFormat pattern: 2 decimals give "0.00", while 0 decimals leave "0"
			// with no decimal point. The point is added only on the first pass of the loop.
			String cadenaFormato="0";
			for (int posDec=posicionesDecimales.intValue(), i=0;i<posDec;i++)
				{
				if (cadenaFormato.equals("0"))
					cadenaFormato+=".";
				cadenaFormato+="0";
				}
			
			// Only Float and Double go through DecimalFormat; other values, such as a BigDecimal
			// or a default String, are printed as they are.
			if ((valorCampo instanceof Float)||(valorCampo instanceof Double))
				{
				DecimalFormatSymbols decimalFormatSymbols=new DecimalFormatSymbols();
				// Fixing the symbols makes the output independent of the default locale, which
				// could otherwise print a comma as the decimal point.
				decimalFormatSymbols.setDecimalSeparator('.');
				decimalFormatSymbols.setGroupingSeparator('\0');
				
				DecimalFormat numberFormat=new DecimalFormat(cadenaFormato,decimalFormatSymbols);
				
				// DecimalFormat rounds HALF_EVEN by default, so 0.125 with pattern "0.00" prints
				// "0.12", and 1234.5 prints "1234.50".
				result=numberFormat.format(valorCampo);
				} 
			else
				result=valorCampo.toString();
			
			// Replaces the last point with the configured separator. An empty separator removes it
			// and gives implied decimals, for example "1234.50" becomes "123450", which
			// formatearFlotante reverses on import.
			if (!separadorDecimales.equals("."))
				{
				int posicionpunto=result.lastIndexOf('.');
				if (posicionpunto!=-1)
					result=result.substring(0,posicionpunto)+separadorDecimales+result.substring(posicionpunto+1);
				}
			// For example, "123450" with width 10, pad "0" and right alignment becomes
			// "0000123450".
			result=rellenarCadena(result,campoFormato.getLongitud(),caracterRelleno, alineacion);
			}
		else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO))
			{
			// Real numbers in a text field are formatted with the same decimal rules as MONEDA
			// before padding.
			if ((valorCampo instanceof Double)||(valorCampo instanceof Float))
				{
				// Formatear el numero real con el numero preestablecido de decimales
				String cadenaFormato="0";
				for (int posDec=posicionesDecimales.intValue(), i=0;i<posDec;i++)
					{
					if (cadenaFormato.equals("0"))
						cadenaFormato+=".";
					cadenaFormato+="0";
					}
				
				DecimalFormatSymbols decimalFormatSymbols=new DecimalFormatSymbols();
				decimalFormatSymbols.setDecimalSeparator('.');
				decimalFormatSymbols.setGroupingSeparator('\0');
				
				DecimalFormat numberFormat=new DecimalFormat(cadenaFormato,decimalFormatSymbols);
				result=numberFormat.format(valorCampo);
				
				if (!separadorDecimales.equals("."))
					{
					int posicionpunto=result.lastIndexOf('.');
					if (posicionpunto!=-1)
						result=result.substring(0,posicionpunto)+separadorDecimales+result.substring(posicionpunto+1);
					}
				result=rellenarCadena(result,campoFormato.getLongitud(),caracterRelleno, alineacion);
				} 
			else
				{
				result=valorCampo.toString();
				result=rellenarCadena(result,campoFormato.getLongitud(),caracterRelleno, alineacion);
				}
			}
		else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA))
			{
			// A date field without a pattern falls back to yyyyMMdd, and the fallback is logged at
			// info level.
			if ((patron==null)||(patron.equals("")))
				{
				LogFramework.getLogger().info("campo "+campoFormato.getNombreCampo()+" no tiene patron definido");
				patron="yyyyMMdd";
				}
			SimpleDateFormat fechaFormato=new SimpleDateFormat(patron);
			// A value that is not a Date, such as a default string, is printed unchanged.
			result=(valorCampo instanceof Date)?fechaFormato.format((Date)valorCampo):valorCampo.toString();
			result=rellenarCadena(result,campoFormato.getLongitud(),caracterRelleno,alineacion);
			}
		
		return result;
	}
	
	/**
	 * Renders a format parameter as a plain string. It uses the same default cascade as fields but
	 * does no padding or width handling, and always writes dates as yyyy-MM-dd. A non-Date value
	 * for a date parameter makes the cast throw ClassCastException, which inicializarEnvio catches
	 * and then uses the raw default instead.
	 */
	private String escribirDatoFormato(Object campo, ParametroFormatoDTO parametroFormato, String contador) {
		SimpleDateFormat fechaFormato=new SimpleDateFormat("yyyy-MM-dd");
		// Calcular cuál es el valor del campo
				
		Object valorCampo=campo;
		
		if (valorCampo==null)
			valorCampo=obtenerValorDefectoCampo(parametroFormato.getValorDefecto(),null);
		
		if (valorCampo==null)
			{
			if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO))
				valorCampo=GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
			else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO))
				valorCampo=GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
			else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
				valorCampo=GeneradorExportacionConstantes.VALOR_MONEDA_DEFAULT;
			else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO))
				valorCampo=GeneradorExportacionConstantes.VALOR_TEXTO_DEFAULT;
			else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA))
				valorCampo=ConverterUtil.getCurrentDate();
			}
		
		// De acuerdo al tipo de campo, convertirlo a un string con formato
		String result="";
		
		if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO))
			{
			result=valorCampo.toString();
			} 
		else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO))
			{
			result=valorCampo.toString();
			}
		else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA))
			{
			result=valorCampo.toString();
			}
		else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO))
			{
			result=valorCampo.toString();
			}
		else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA))
			{
			result=fechaFormato.format((Date)valorCampo);
			}
		
		return result;
	}
	
	
	/**
	 * Writes the fields of one record back to back, with no separator and no line break; counter
	 * fields receive conteoRegistros.
	 */
	private void escribirEstructura(Object registro, Collection campos, PrintStream printStream, 
									EnvioDTO envio, long conteoRegistros) {
		Iterator iteratorCampos=campos.iterator();
		while (iteratorCampos.hasNext()) {
			CampoFormatoDTO campoFormato=(CampoFormatoDTO)iteratorCampos.next();
			// Obtener el valor de ese campo
			Object valorCampo=null;
			if ((campoFormato.getNombrePropiedad()!=null)&&(!campoFormato.getNombrePropiedad().equals("")))
				valorCampo=obtenerValorPropiedad(registro,campoFormato.getNombrePropiedad());
			
			String salidaCampo=escribirDatoFormato(valorCampo, campoFormato, ""+conteoRegistros);
			printStream.print(salidaCampo);
			}
	}
	
	private Connection establecerConexion1(FormatoDTO formato)
			throws GeneradorExportacionException {
		return this.getManejoArchivoPersistencia().establecerConexion(formato);
	}
	
	/**
	 * Returns null when the format id is not found; otherwise it returns the format together with
	 * the field list that findCamposArchivoByFormato gives for it. transCrearActualizarFormato
	 * relies on the null to choose between creating and updating.
	 */
	@Override
	public InfoFormatoEST findFormatoEstado(FormatoID formatoId) throws GeneradorExportacionException {
		// Verificar si ya existe ese formato
		FormatoDTO formato=this.getManejoArchivoPersistencia().findFormatoById(formatoId);
		if (formato==null)
			return null;
		
		Collection<CampoFormatoDTO> campos=this.getManejoArchivoPersistencia().findCamposArchivoByFormato(formato);
		InfoFormatoEST result=new InfoFormatoEST();
		result.setFormato(formato);
		result.setCampos(campos);
		return result;
	}

	@Override
	public FormatoID findFormatoIDXml() throws GeneradorExportacionException {
		return GeneradorExportacionUtil.getFormatoIDComodin();
	}

	public ManejoArchivoP getManejoArchivoPersistencia() {
		return this.manejoArchivoPersistencia;
	}

	/**
	 * Runs a MigracionProceso2 over the file, using the persistence layer's current internal
	 * connection, and returns the header sequence that iniciar produces. A missing file raises an
	 * exception built from the migrarInformacionExcepcion message. The connection is closed in
	 * finally; if the close throws, that exception replaces any result or earlier exception.
	 */
	@Override
	public Long importarDatos(Document especificacionFormato, File archivo, String numeroEntrega, 
		   String extraInfo) throws GeneradorExportacionException {
				Connection conexion = null;
				try {
				// Only an empty placeholder; the XML document, not this object, describes the
				// layout passed to the process.
				FormatoDTO formato = new FormatoDTO();
				conexion = getManejoArchivoPersistencia().obtenerActualConexionInterna();
				
				LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
				LogFramework.getLogger().error(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionInicio"));
				LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
				
				Long secuencialCabecera = null;
				if (archivo.exists()) {
					if(formato != null){
						LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");				
						LogFramework.getLogger().error(this.getClass().getName() + ":.migrarInformacion:.Parï¿½metros recibidos: ");
						LogFramework.getLogger().error(this.getClass().getName() + ":.migrarInformacion:.Archivo: " + archivo.getAbsolutePath());
						LogFramework.getLogger().error(this.getClass().getName() + ":.migrarInformacion:.Nï¿½ de entrega: " + numeroEntrega);
						LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
						MigracionProceso2 migracionProceso = new MigracionProceso2();
						// init must be called before iniciar, because it hands the process the
						// file, the specification, the delivery number, the persistence layer and
						// the connection.
						migracionProceso.init(archivo, especificacionFormato, numeroEntrega,	getManejoArchivoPersistencia(),conexion);
						secuencialCabecera = migracionProceso.iniciar();
					}
				} else {
					throw new GeneradorExportacionException(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExcepcion"));
				}
				LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");				
				LogFramework.getLogger().error(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExito"));
				LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			 	return secuencialCabecera;
				} catch (GeneradorExportacionException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new GeneradorExportacionException(ex);
				} finally {
					try {
						conexion.close();
					} catch (Exception ex) {
						throw new GeneradorExportacionException("Error al cerrar la conexion de jdbc", ex);
					}
					LogFramework.getLogger().error("Cerrar log");
				}
	}

	/**
	 * Same flow as the overload above, but opens a dedicated connection from explicit driver, URL,
	 * user and password, carried in a FormatoDTO that holds only those four fields. A null
	 * connection is rejected before any work starts. Unlike the other overload, finally closes
	 * only an open connection and only logs close errors.
	 */
	@Override
	public Long importarDatos(Document especificacionFormato, File archivo, String numeroEntrega, 
		   String conexionDriver, String conexionUrl, String conexionUsuario, 
		   String conexionPassword) throws GeneradorExportacionException {
		Connection conexion = null;
		try {
			FormatoDTO formato = new FormatoDTO();
			formato.setConexionDriver(conexionDriver);
			formato.setConexionUrl(conexionUrl);
			formato.setConexionUsuario(conexionUsuario);
			formato.setConexionPassword(conexionPassword);

			conexion = getManejoArchivoPersistencia().establecerConexion(formato);
			if (conexion==null){
				throw new GeneradorExportacionException("conexion no valida");
			}
			
			LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			LogFramework.getLogger().error(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionInicio"));
			LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			
			Long secuencialCabecera = null;
			if (archivo.exists()) {
				if(formato != null){
					LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");				
					LogFramework.getLogger().error(this.getClass().getName() + ":.migrarInformacion:.Parï¿½metros recibidos: ");
					LogFramework.getLogger().error(this.getClass().getName() + ":.migrarInformacion:.Archivo: " + archivo.getAbsolutePath());
					LogFramework.getLogger().error(this.getClass().getName() + ":.migrarInformacion:.Nï¿½ de entrega: " + numeroEntrega);
					LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
					MigracionProceso2 migracionProceso = new MigracionProceso2();
					migracionProceso.init(archivo, especificacionFormato, numeroEntrega,	getManejoArchivoPersistencia(),conexion);
					secuencialCabecera = migracionProceso.iniciar();
				}
			} else {
				throw new GeneradorExportacionException(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExcepcion"));
			}
			LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");				
			LogFramework.getLogger().error(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExito"));
			LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
			return secuencialCabecera;
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally{
			try {
				if (conexion != null)
					if(!conexion.isClosed())
						conexion.close();
			} catch (SQLException ex) {
				LogFramework.getLogger().error("Error", ex);
			}
		}
	}		 
	
	/**
	 * Wraps the single listener in an array so the array-based overloads do all the work.
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener listener, 
			File file, String usuario)
			throws GeneradorExportacionException {
		ImportacionListener listeners[]={listener};
		return this.importarDatos(recepcion, especificacionFormato, listeners, file, usuario);
	}

	public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener listener,
			InputStream inputStream, String usuario)
			throws GeneradorExportacionException {
		ImportacionListener listeners[]={listener};
		return this.importarDatos(recepcion, especificacionFormato, listeners, inputStream, usuario);
	}

	/**
	 * Opening a file sets its path as archivoLog, which marks the reception as FILE type and
	 * records the source file name. Every exception, including GeneradorExportacionException, is
	 * wrapped again here, and close errors on the stream are ignored.
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener[] listeners, File file, 
			String usuario)
			throws GeneradorExportacionException {
		InputStream inputStream=null;
		try {
			inputStream=new FileInputStream(file);
			return this.importarDatos(recepcion, especificacionFormato, listeners, inputStream, usuario, file.toString(), null);
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (inputStream!=null)
				try {
					inputStream.close();
				} catch (IOException ex) {
					// Se ignora el error
				}
		}
	}

	/**
	 * With no file path the reception is marked as INPUTSTREAM type and header rows get a null
	 * file name.
	 */
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener[] listeners, 
			InputStream inputStream, String usuario)
			throws GeneradorExportacionException {
		return this.importarDatos(recepcion, especificacionFormato, listeners, inputStream, usuario,null,null);
	} 	

	/**
	 * Core import. The reception must exist and be in REGISTRADO state; it then moves to
	 * EN_PROCESO in memory. Fields come from the database by format id, or from the XML
	 * specification when one is given. Lines are read until the reader returns null. Each line is
	 * numbered and dispatched to the header, detail or total handler, and each handler returns the
	 * reception state, which starts as TERMINADO_EXITOSAMENTE and is only ever changed to
	 * TERMINADO_CON_ERROR. Afterwards the reception and every line are saved. Any exception is
	 * wrapped, and the persistence cache is cleared whether the import succeeds or fails.
	 */
	private InfoRecepcionEST importarDatos(RecepcionID recepcionId, Document especificacionFormato, 
										   ImportacionListener[] listeners, 
										   InputStream inputStream, String usuario,
										   String archivoLog, Map<String,String> variables)
			throws GeneradorExportacionException 
		{
			long tiempoInicio=System.currentTimeMillis();
		
		try {
			InfoRecepcionEST result=new InfoRecepcionEST();
			result.setDetallesRecepcion(new ArrayList<DetalleRecepcionDTO>());
			result.setObjetosDetalle(new ArrayList<Object>());
			
			RecepcionDTO recepcion=this.manejoArchivoPersistencia.findRecepcionById(recepcionId);
			// Only REGISTRADO receptions are accepted, which is the state inicializarRecepcion
			// gives them, so a reception cannot be imported twice through this path.
			if (recepcion==null)
				throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_NO_EXISTE_RECEPCION);
			else if (!(recepcion.getEstadoRecepcion().equals(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_REGISTRADO)))
				throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_ESTADO_RECEPCION_NO_VALIDO);
										
			result.setRecepcion(recepcion);
			recepcion.setFechaInicioLectura(new Date());
			recepcion.setEstadoRecepcion(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_EN_PROCESO);
			recepcion.setUsuarioModificacion(usuario);
			
			if ((archivoLog!=null)&&(!archivoLog.equals("")))
				{
				recepcion.setArchivoOrigen(archivoLog);
				recepcion.setTipoRecepcion(GeneradorExportacionConstantes.RECEPCION_TIPORECEPCION_FILE);
				} 
			else
				recepcion.setTipoRecepcion(GeneradorExportacionConstantes.RECEPCION_TIPORECEPCION_INPUTSTREAM);
			
			FormatoDTO formato=null;
			Collection<CampoFormatoDTO> camposDetalle=null;
			Collection<CampoFormatoDTO> camposCabecera=null;
			Collection<CampoFormatoDTO> camposTotal=null;
			// With an XML specification, procesarFormatoXML fills a fresh FormatoDTO and the three
			// field lists instead of reading them from the database.
			if (especificacionFormato == null){		
				formato=recepcion.getFormato();
				camposDetalle = this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE,formato.getId());
				camposCabecera = this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA,formato.getId());
				camposTotal = this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL,formato.getId());
		} else{
			formato = new FormatoDTO();
			camposCabecera = new ArrayList<CampoFormatoDTO>();
			camposDetalle = new ArrayList<CampoFormatoDTO>();
			camposTotal = new ArrayList<CampoFormatoDTO>();
			GeneradorExportacionUtil.procesarFormatoXML(recepcion, especificacionFormato, formato, camposCabecera, camposDetalle, camposTotal);
		}
		
		// encabezadoLeido chooses which no-line-break reader is used next, and lets the first
		// detail line stand in for the header when the format declares no header.
		boolean encabezadoLeido=false;
		boolean totalLeido=false;
		boolean lecturaFinalizada=false;
		// Starts at 1 and grows once per returned line, so line codes are 1-based among the
		// records actually read; blank lines skipped by leerFilaConSaltoLinea are not counted.
		int numeroFila=1;
		
		StringBuilder logError=new StringBuilder();
		String estadoRecepcion=GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_EXITOSAMENTE;
		while (!lecturaFinalizada) {
			DetalleRecepcionDTO linea=null;
			
			// Sin saltos de línea: se lee según el tipo (encabezado, detalle o total) y la longitud
			// de cada campo de la especificacion
			if ((formato.getIgnorarSaltoLinea()!=null)&&(formato.getIgnorarSaltoLinea()))
				{
				if (!encabezadoLeido)
					{
					linea=leerCabeceraSinSaltoLinea(inputStream, recepcionId, 
														   formato, camposCabecera);
					}
				else
					{
					linea=leerDetalleTotalSinSaltoLinea(inputStream, recepcionId,
															  formato, camposDetalle, camposTotal);
					}
				}
			else  
				{
				// Con saltos de línea: se obtiene una línea y se la convierte en un objeto DetalleRecepcionDTO
				linea=leerFilaConSaltoLinea(inputStream, recepcionId,formato, numeroFila);
				}

			if (linea!=null)
				{
				// Overwrites whatever code the reader set; the no-line-break readers set none, so
				// this is where their lines get numbered.
				linea.getId().setCodigoDetalle(new Integer(numeroFila));
				result.getDetallesRecepcion().add(linea);
				}
			// Readers return null only at end of stream, which is the only way the loop stops
			// here.
			if (linea==null)
				lecturaFinalizada=true;
			else if (linea.getClaseRegistro().equals(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA))
				{
				estadoRecepcion = leerEncabezado(formato, linea, camposCabecera, estadoRecepcion, result, listeners, variables, archivoLog, recepcion, logError);
				encabezadoLeido=true;
				}
			else if ((linea.getClaseRegistro().equals(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE)))
				{
				// Si el formato no tiene cabecera, la primera línea de detalle se procesa también como encabezado
				if (((formato.getTieneCabecera()!=null)&&(formato.getTieneCabecera()==false))&&(!encabezadoLeido))
					{
					estadoRecepcion = leerEncabezado(formato, linea, camposCabecera, estadoRecepcion, result, listeners, variables, archivoLog, recepcion, logError);
					encabezadoLeido=true;
					}
				
				estadoRecepcion = leerDetalle(formato, linea, camposDetalle, estadoRecepcion, result, listeners, variables, archivoLog, recepcion, logError, numeroFila, encabezadoLeido);
				}
			else if  (linea.getClaseRegistro().equals(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL))
				{
				// A total line does not end reading; the loop continues until the stream is
				// exhausted.
				estadoRecepcion = leerTotal(formato, linea, camposTotal, estadoRecepcion, result, listeners, variables, archivoLog, recepcion, logError, numeroFila, encabezadoLeido);
				}
			
			if (totalLeido)
				lecturaFinalizada=true;
				
			numeroFila++;
		} 
		
		// Actualizar el estado de la recepción
		recepcion.setEstadoRecepcion(estadoRecepcion);
		recepcion.setFechaFinLectura(new Date());
		recepcion.setFechaModificacion(new Date());
		// Counts every collected line, including header and total lines.
		recepcion.setNumeroLineasLeidas(new Integer(result.getDetallesRecepcion().size()));
		this.manejoArchivoPersistencia.updateRecepcion(recepcion);
		
		// Grabar cada detalle de la recepción
		Iterator iteratorDatos=result.getDetallesRecepcion().iterator();
		while (iteratorDatos.hasNext()) {
					DetalleRecepcionDTO registro=(DetalleRecepcionDTO)iteratorDatos.next();
					this.manejoArchivoPersistencia.createDetalleRecepcion(registro);
		}
								
		return result;
		
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			try {
				// Runs on success and on failure; errors here are only logged, so they neither
				// hide the import result nor replace an exception already being thrown.
				this.manejoArchivoPersistencia.limpiarCachePersistencia();
			} catch (Exception ex) {
				// Se ignora el error
				LogFramework.getLogger().error("Error",ex);
			}
			

			long tiempoFin=System.currentTimeMillis();
			 LogFramework.getLogger().info("La lectura del archivo "+archivoLog+" ha tomado "+(tiempoFin-tiempoInicio)+" ms");
		}
	}

	/**
	 * Handles a total line. It builds the total bean unless the class name is empty or
	 * java.lang.String, then parses the line. When the line is not NO_LEIDO, the bean becomes the
	 * result's totals object, and claseRegistro is changed from the structure code used for
	 * dispatch to the bean class name. If a header table is configured, the header row for this
	 * reception is updated instead of a new row being inserted.
	 */
	private String leerTotal(FormatoDTO formato, DetalleRecepcionDTO linea,
			Collection<CampoFormatoDTO> camposTotal, String estadoRecepcion,
			InfoRecepcionEST result, ImportacionListener[] listeners,
			Map<String, String> variables, String archivoLog,
			RecepcionDTO recepcion, StringBuilder logError, int numeroFila,
			boolean encabezadoLeido) throws GeneradorExportacionException {
			
		Object objetoTotal=null;
		HashMap<CampoFormatoDTO, Object> hashMapRegistro=new HashMap<CampoFormatoDTO, Object>();
		HashMap<CampoFormatoDTO, Object> hashMapRegistroId=new HashMap<CampoFormatoDTO, Object>();
		
		if (((formato.getNombreClaseTotal()!=null)&&(!formato.getNombreClaseTotal().equals("")))&&
		 (!formato.getNombreClaseTotal().equals(String.class.getName())))
		objetoTotal=instanciarObjeto(formato.getNombreClaseTotal());
		
			// devuelve un entero al abtener el objeto del detalle
		linea.setEstadoDetalle(obtenerEstadoLecturaObjeto(
				  linea, formato, camposTotal, objetoTotal, hashMapRegistro,listeners,variables));
							
		if (linea.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO)
		{
			result.setObjetoTotales(objetoTotal);
			linea.setClaseRegistro(formato.getNombreClaseTotal());
			linea.setTipoRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL);
			
			if (linea.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE)
				estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
			
			// The reception number goes into the id map, so it identifies which header row to
			// update, while the parsed total columns, the read date and the status go into the
			// value map.
			if ((formato.getNombreTablaCabecera()!=null)&&(!formato.getNombreTablaCabecera().equals("")))
			{
				if ((formato.getCampoCabeceraNumeroRecepcion()!=null)&&(!formato.getCampoCabeceraNumeroRecepcion().equals("")))
				{
					CampoFormatoDTO campoFormatoNumeroRecepcion=new CampoFormatoDTO();
					campoFormatoNumeroRecepcion.setNombreCampo(formato.getCampoCabeceraNumeroRecepcion());
					hashMapRegistroId.put(campoFormatoNumeroRecepcion,recepcion.getId().getCodigoRecepcion());
				}
				if ((formato.getCampoCabeceraFechaLectura()!=null)&&(!formato.getCampoCabeceraFechaLectura().equals("")))
				{
					CampoFormatoDTO campoFormatoFechaLectura=new CampoFormatoDTO();
					campoFormatoFechaLectura.setNombreCampo(formato.getCampoCabeceraFechaLectura());
					hashMapRegistro.put(campoFormatoFechaLectura,new Date());
				}
				if ((formato.getCampoCabeceraEstadoLectura()!=null)&&(!formato.getCampoCabeceraEstadoLectura().equals("")))
				{
					CampoFormatoDTO campoFormatoEstado=new CampoFormatoDTO();
					campoFormatoEstado.setNombreCampo(formato.getCampoCabeceraEstadoLectura());
					// Builds the status text. It starts from the line's observation only when the
					// line was read cleanly, and appends the errors collected in logError from
					// earlier lines when the reception is in error, capped at 400 characters. For
					// example, a clean total after failing detail lines gets the detail messages.
					// Only a non-empty text writes a status, and that status is always the error
					// one, with at most 100 characters in the observations column.
					String valor="";
					if ((linea.getEstadoDetalle()!=null)&&(linea.getEstadoDetalle().intValue()==GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE))
						valor=""+linea.getObservacionRegistro();
					if (!estadoRecepcion.equals(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_EXITOSAMENTE))
					{
						if (!valor.equals(""))
							valor+="/";
						valor+=logError;
						if (valor.length()>400)
							valor=valor.substring(0,400);
					}
					if (!valor.equals(""))
					{
						hashMapRegistro.put(campoFormatoEstado,formato.getEstadoLecturaError());
						if ((formato.getCampoCabeceraObservaciones()!=null)&&(!formato.getCampoCabeceraObservaciones().equals("")))
						{
							CampoFormatoDTO campoFormatoObservaciones=new CampoFormatoDTO();
							campoFormatoObservaciones.setNombreCampo(formato.getCampoCabeceraObservaciones());
							hashMapRegistro.put(campoFormatoObservaciones,valor.substring(0,valor.length()>100?100:valor.length()));
						}
					}
				}
				// A null connection leaves the choice of connection to the persistence layer.
				this.actualizarRegistro(formato.getNombreTablaCabecera(),hashMapRegistro,hashMapRegistroId,null);
			}
		}
		else
			estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
		
		return estadoRecepcion;
	}

	/**
	 * Handles a detail line. It builds the detail bean when a class is configured, parses the
	 * line, and adds the bean to the result list. When a view name is configured, it inserts one
	 * row with the parsed columns plus the reception number, the detail number, the read date, and
	 * an ok or error status with observations. The returned state is TERMINADO_CON_ERROR whenever
	 * this line had any problem.
	 */
	private String leerDetalle(FormatoDTO formato, DetalleRecepcionDTO linea,
			Collection<CampoFormatoDTO> camposDetalle, String estadoRecepcion,
			InfoRecepcionEST result, ImportacionListener[] listeners,
			Map<String, String> variables, String archivoLog,
			RecepcionDTO recepcion, StringBuilder logError, int numeroFila,
			boolean encabezadoLeido) throws GeneradorExportacionException {
		
		Object objetoDetalle=null;
		boolean errorLecturaDetalleEncontrado=false;
		HashMap<CampoFormatoDTO, Object> hashMapRegistro=new HashMap<CampoFormatoDTO, Object>();
		
		// An empty class name or java.lang.String means no bean is built, and the line only feeds
		// the column map.
		if (((formato.getNombreClase()!=null)&&(!formato.getNombreClase().equals("")))&&
				(!formato.getNombreClase().equals(String.class.getName())))
				objetoDetalle=instanciarObjeto(formato.getNombreClase());
				
		linea.setEstadoDetalle(obtenerEstadoLecturaObjeto(linea, formato, camposDetalle, objetoDetalle, hashMapRegistro,listeners,variables));
		
		if (linea.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO)
		{
			if (objetoDetalle!=null)
			if (!(formato.getNombreClase().equals(String.class.getName())))
				result.getObjetosDetalle().add(objetoDetalle);
			
			linea.setClaseRegistro(formato.getNombreClase());
			linea.setTipoRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE);
			
			if (linea.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE)
				estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
			
			if (((formato.getNombreVista()!=null)&&(!formato.getNombreVista().equals(""))))
			{
				if ((formato.getCampoDetalleNumeroRecepcion()!=null)&&(!formato.getCampoDetalleNumeroRecepcion().equals("")))
				{
					CampoFormatoDTO campoFormatoNumeroRecepcion=new CampoFormatoDTO();
					campoFormatoNumeroRecepcion.setNombreCampo(formato.getCampoDetalleNumeroRecepcion());
					hashMapRegistro.put(campoFormatoNumeroRecepcion,recepcion.getId().getCodigoRecepcion());
				}
				if ((formato.getCampoDetalleNumeroDetalle()!=null)&&(!formato.getCampoDetalleNumeroDetalle().equals("")))
				{
					CampoFormatoDTO campoFormatoNumeroDetalle=new CampoFormatoDTO();
					campoFormatoNumeroDetalle.setNombreCampo(formato.getCampoDetalleNumeroDetalle());
					// Subtracts the header row once a header was read. For example, with the
					// header on row 1, the detail on row 2 gets number 1 and the one on row 5 gets
					// number 4.
					hashMapRegistro.put(campoFormatoNumeroDetalle, new Long(numeroFila-(encabezadoLeido?1:0)));
				}
				if ((formato.getCampoDetalleFechaLectura()!=null)&&(!formato.getCampoDetalleFechaLectura().equals("")))
				{
					CampoFormatoDTO campoFormatoFechaLectura=new CampoFormatoDTO();
					campoFormatoFechaLectura.setNombreCampo(formato.getCampoDetalleFechaLectura());
					hashMapRegistro.put(campoFormatoFechaLectura, new Date());
				}
				if ((formato.getCampoDetalleEstadoLectura()!=null)&&(!formato.getCampoDetalleEstadoLectura().equals("")))
				{
					CampoFormatoDTO campoFormatoEstadoProceso=new CampoFormatoDTO();
					campoFormatoEstadoProceso.setNombreCampo(formato.getCampoDetalleEstadoLectura());
					
					if ((linea.getEstadoDetalle()!=null)&&(linea.getEstadoDetalle().intValue()==GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE))
						hashMapRegistro.put(campoFormatoEstadoProceso,formato.getEstadoLecturaOk());
					else
					{
						// On error the observations column gets at most 100 characters, while the
						// full text is appended to logError, which is shared across the run and
						// later read by leerTotal.
						hashMapRegistro.put(campoFormatoEstadoProceso, formato.getEstadoLecturaError());
						if ((formato.getCampoDetalleObservaciones()!=null)&&(!formato.getCampoDetalleObservaciones().equals("")))
						{
							CampoFormatoDTO campoFormatoObservaciones=new CampoFormatoDTO();
							campoFormatoObservaciones.setNombreCampo(formato.getCampoDetalleObservaciones());
							String mensajeError=linea.getObservacionRegistro();
							if (mensajeError!=null)
								if (mensajeError.length()>100)
									mensajeError=mensajeError.substring(0,100);
							
							logError.append(linea.getObservacionRegistro());
							hashMapRegistro.put(campoFormatoObservaciones, mensajeError);
						}
						errorLecturaDetalleEncontrado=true;
					}
				}
				
				// The row is inserted whether or not the line had errors, so every parsed detail
				// leaves a row carrying its own status.
				this.insertarRegistro(formato.getNombreVista(),hashMapRegistro,null);
			}
		} else {
			estadoRecepcion=GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
		}
		
		if (errorLecturaDetalleEncontrado)
			estadoRecepcion=GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
		return estadoRecepcion;
	}

	/**
	 * Handles the header line. It works like leerDetalle but inserts into the header table and
	 * also writes the source file name, which is null for stream imports. leerTotal later finds
	 * and updates this same row by reception number.
	 */
	private String leerEncabezado(FormatoDTO formato,
			DetalleRecepcionDTO linea, Collection<CampoFormatoDTO> camposCabecera,
			String estadoRecepcion, InfoRecepcionEST result,
			ImportacionListener[] listeners, Map<String, String> variables,
			String archivoLog, RecepcionDTO recepcion, StringBuilder logError)
			throws GeneradorExportacionException {
		
		Object objetoCabecera=null;
		HashMap<CampoFormatoDTO, Object> hashMapRegistro=new HashMap<CampoFormatoDTO, Object>();
		
		if (((formato.getNombreClaseCabecera()!=null)&&(!formato.getNombreClaseCabecera().equals("")))&&
				(!formato.getNombreClaseCabecera().equals(String.class.getName())))
		objetoCabecera=instanciarObjeto(formato.getNombreClaseCabecera());
		
		linea.setEstadoDetalle(obtenerEstadoLecturaObjeto(linea, formato, camposCabecera, objetoCabecera, hashMapRegistro,listeners,variables));
		
		if (linea.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO)
		{
			// Set only when the line was not NO_LEIDO; a header that failed completely leaves the
			// result's header object unset.
			result.setObjetoCabecera(objetoCabecera);
			linea.setClaseRegistro(formato.getNombreClaseCabecera());
			linea.setTipoRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA);
			
			if (linea.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE)
				estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
			
			if ((formato.getNombreTablaCabecera()!=null)&&(!formato.getNombreTablaCabecera().equals("")))
			{
				if ((formato.getCampoCabeceraNombreArchivo()!=null)&&(!formato.getCampoCabeceraNombreArchivo().equals("")))
				{
					CampoFormatoDTO campoFormatoNombreArchivo=new CampoFormatoDTO();
					campoFormatoNombreArchivo.setNombreCampo(formato.getCampoCabeceraNombreArchivo());
					hashMapRegistro.put(campoFormatoNombreArchivo, archivoLog);
				}
				if ((formato.getCampoCabeceraNumeroRecepcion()!=null)&&(!formato.getCampoCabeceraNumeroRecepcion().equals("")))
				{
					CampoFormatoDTO campoFormatoNumeroRecepcion=new CampoFormatoDTO();
					campoFormatoNumeroRecepcion.setNombreCampo(formato.getCampoCabeceraNumeroRecepcion());
					hashMapRegistro.put(campoFormatoNumeroRecepcion,recepcion.getId().getCodigoRecepcion());
				}
				if ((formato.getCampoCabeceraFechaLectura()!=null)&&(!formato.getCampoCabeceraFechaLectura().equals("")))
				{
					CampoFormatoDTO campoFormatoFechaLectura=new CampoFormatoDTO();
					campoFormatoFechaLectura.setNombreCampo(formato.getCampoCabeceraFechaLectura());
					hashMapRegistro.put(campoFormatoFechaLectura,new Date());
				}
				if ((formato.getCampoCabeceraEstadoLectura()!=null)&&(!formato.getCampoCabeceraEstadoLectura().equals("")))
				{
					CampoFormatoDTO campoFormatoEstadoCabecera=new CampoFormatoDTO();
					campoFormatoEstadoCabecera.setNombreCampo(formato.getCampoCabeceraEstadoLectura());
					
					if ((linea.getEstadoDetalle()!=null)&&(linea.getEstadoDetalle().intValue()==GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE))
						hashMapRegistro.put(campoFormatoEstadoCabecera,formato.getEstadoLecturaOk());
					else
					{
						hashMapRegistro.put(campoFormatoEstadoCabecera, formato.getEstadoLecturaError());
						if ((formato.getCampoCabeceraObservaciones()!=null)&&(!formato.getCampoCabeceraObservaciones().equals("")))
						{
							CampoFormatoDTO campoFormatoObservaciones=new CampoFormatoDTO();
							campoFormatoObservaciones.setNombreCampo(formato.getCampoCabeceraObservaciones());
							String mensajeError=linea.getObservacionRegistro();
							if (mensajeError!=null)
								if (mensajeError.length()>100)
									mensajeError=mensajeError.substring(0,100);
							
							logError.append(linea.getObservacionRegistro());
							hashMapRegistro.put(campoFormatoObservaciones, mensajeError);
						}
					}
				}
				
				this.insertarRegistro(formato.getNombreTablaCabecera(),hashMapRegistro,null);
			}
		}
		else
			estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
		
		return estadoRecepcion;
	}

	/**
	 * Imports with the format and fields taken from the database, since these overloads pass no
	 * XML specification.
	 */
	@Override
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener listener, File file, String usuario)
			throws GeneradorExportacionException {
		ImportacionListener listeners[]={listener};
		return this.importarDatos(recepcion, listeners, file, usuario);
	}

	@Override
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener listener, InputStream inputStream, 
			String usuario)
			throws GeneradorExportacionException {
		ImportacionListener listeners[]={listener};
		return this.importarDatos(recepcion, listeners, inputStream, usuario);
	}

	/*
	 * (non-Javadoc)
	 * @see ec.com.smx.generadorexportacion.gestor.ManejoArchivoG#importarDatos(ec.com.smx.generadorexportacion.dto.id.RecepcionID, ec.com.smx.generadorexportacion.listener.ImportacionListener[], java.io.File, java.lang.String)
	 */
	@Override
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener[] listeners, File file,
			String usuario)
			throws GeneradorExportacionException {
		InputStream inputStream=null;
		try {
			inputStream=new FileInputStream(file);
			return this.importarDatos(recepcion, null, listeners, inputStream, usuario, file.toString(), null);
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (inputStream!=null)
				try {
					inputStream.close();
				} catch (IOException ex) {
					// Se ignora el error
				}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ec.com.smx.generadorexportacion.gestor.ManejoArchivoG#importarDatos(ec.com.smx.generadorexportacion.dto.id.RecepcionID, ec.com.smx.generadorexportacion.listener.ImportacionListener[], java.io.File, java.lang.String, java.util.Map)
	 */
	@Override
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener[] listeners, File file,
			String usuario, Map<String,String> variables)
			throws GeneradorExportacionException {
		// Same as the overload above, but variables fills ${name} placeholders in the defaults of
		// fields that are not read from the file.
		InputStream inputStream=null;
		try {
			inputStream=new FileInputStream(file);
			return this.importarDatos(recepcion, null, listeners, inputStream, usuario, file.toString(), variables);
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (inputStream!=null)
				try {
					inputStream.close();
				} catch (IOException ex) {
					// Se ignora el error
				}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ec.com.smx.generadorexportacion.gestor.ManejoArchivoG#importarDatos(ec.com.smx.generadorexportacion.dto.id.RecepcionID, ec.com.smx.generadorexportacion.listener.ImportacionListener[], java.io.InputStream, java.lang.String)
	 */
	@Override
	public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener[] listeners, InputStream inputStream, 
			String usuario)
			throws GeneradorExportacionException {
		return this.importarDatos(recepcion, null, listeners, inputStream, usuario,null,null);
	}

	/**
	 * Creates a line keyed by the reception id parts plus its order. Its status stays NO_LEIDO
	 * until one of the handlers replaces it with the parse result.
	 */
	private DetalleRecepcionDTO inicializarDetalleRecepcion(RecepcionID recepcionId, int orden, String linea) {
		DetalleRecepcionDTO result=new DetalleRecepcionDTO();
		result.getId().setCodigoDetalle(new Integer(orden));
		result.getId().setCodigoRecepcion(recepcionId.getCodigoRecepcion());
		result.getId().setCodigoCompania(recepcionId.getCodigoCompania());
		result.getId().setCodigoSistema(recepcionId.getCodigoSistema());
		result.getId().setCodigoFormato(recepcionId.getCodigoFormato());
		result.setContenidoRegistro(linea);
		result.setEstadoDetalle(new Integer(GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO));
		return result;
	}

	/**
	 * Creates the envío first and then stores one ParametroEnvioDTO for each map entry. Each key
	 * must equal the codigoParametro of one of the format's parameters, or the call fails with
	 * "Parámetro no válido". Each value is rendered with the parameter's type rules, and when
	 * rendering fails the parameter's default is used.
	 */
	public EnvioDTO inicializarEnvio(FormatoID formatoId, Map parametros, String usuario)
			throws GeneradorExportacionException {
		try {
			EnvioDTO envio=this.inicializarEnvio(formatoId, usuario);
			
			// Obtener los parámetros del formato
			FormatoDTO formato=envio.getFormato();
			Collection parametrosFormato=this.manejoArchivoPersistencia.findParametrosByFormato(formato);
			
			// Para cada parámetros asignado ...
			Iterator entries=parametros.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry=(Map.Entry)entries.next();
				
				// Obtener el nombre del parámetro
				String nombreParametro=(String)entry.getKey();
				
				Object valor=entry.getValue();
				
				// Encontrar el objeto ParametroFormatoDTO al que se refiere
				ParametroFormatoDTO parametroFormato=null;
				Iterator iParametros=parametrosFormato.iterator();
				
				// Linear scan over the format's parameters that stops at the first match.
				while ((parametroFormato==null)&&(iParametros.hasNext())) {
					ParametroFormatoDTO parametroFormato1=(ParametroFormatoDTO)iParametros.next();
					if (parametroFormato1.getId().getCodigoParametro().equals(nombreParametro))
						parametroFormato=parametroFormato1;
				}
				
				if (parametroFormato==null)
					throw new GeneradorExportacionException("Parï¿½metro no vï¿½lido");
				
				// Transformar el valor a un string (con el formato correspondiente)
				String valorString=null;
				try {
					// Any rendering failure, such as a String passed for a date parameter, is
					// turned into null here so that the default applies below.
					valorString=this.escribirDatoFormato(valor, parametroFormato, "");
				} catch (Exception ex) {
					valorString=null;
				}
				
				if (valorString==null)
					valorString=obtenerValorDefectoCampo(parametroFormato.getValorDefecto(),null);
				
				// Guardar el valor del parámetro correspondiente
				ParametroEnvioDTO parametroEnvio=new ParametroEnvioDTO();
				parametroEnvio.getId().setCodigoCompania(envio.getId().getCodigoCompania());
				parametroEnvio.getId().setCodigoEnvio(envio.getId().getCodigoEnvio());
				parametroEnvio.getId().setCodigoFormato(envio.getId().getCodigoFormato());
				parametroEnvio.getId().setCodigoParametro(nombreParametro);
				parametroEnvio.getId().setCodigoSistema(envio.getId().getCodigoSistema());
				parametroEnvio.setValorParametro(valorString);
				this.manejoArchivoPersistencia.createParametroEnvio(parametroEnvio);
			}
			
			return envio;
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		}
	}

	/**
	 * Creates and saves an envío in REGISTRADO state. Its code is the text of the current Julian
	 * date followed by the next sequence value, parsed as a Long. Because the sequence is not
	 * zero-padded, sequence 7 adds one digit and sequence 17 adds two, so code lengths vary. A
	 * concatenation longer than Long can hold makes Long.valueOf throw, and that is wrapped.
	 */
	@Override
	public EnvioDTO inicializarEnvio(FormatoID formatoId, String usuario) 
			throws GeneradorExportacionException {
		try {
			EnvioDTO envio=new EnvioDTO();
			envio.getId().setCodigoCompania(formatoId.getCodigoCompania());
			envio.getId().setCodigoSistema(formatoId.getCodigoSistema());
			JulianDay julianDay = new JulianDay(ConverterUtil.getCurrentDate());
			String fechaJuliana = julianDay.getGregorianToJulian();
			Long secuencia = sequenceDataBase.getSequenceValue(
					FrameworkMessages.getString("ec.com.smx.framework.database.schema.name"),
					FrameworkMessages.getString("framework.generacion.exportacion.envio.sequence"));
			String codigoEnvio = fechaJuliana + String.valueOf(secuencia);
			envio.getId().setCodigoEnvio(Long.valueOf(codigoEnvio));
			envio.getId().setCodigoFormato(formatoId.getCodigoFormato());
			envio.setFechaRegistro(GeneradorExportacionUtil.getCurrentDate());
			
			// The format is loaded by id and attached; a missing format gives null here without
			// failing at this point.
			FormatoDTO formato=(FormatoDTO)this.manejoArchivoPersistencia.findObjectById(FormatoDTO.class, formatoId);
			envio.setFormato(formato);
			envio.setUsuarioRegistro(usuario);
			envio.setEstadoEnvio(GeneradorExportacionConstantes.ENVIO_ESTADO_REGISTRADO);
			
			this.manejoArchivoPersistencia.createEnvio(envio);
			return envio;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		}
	}

	/**
	 * Same construction as inicializarEnvio but uses the reception sequence and saves a
	 * RecepcionDTO. Its REGISTRADO state is the one importarDatos requires before reading.
	 */
	@Override
	public RecepcionDTO inicializarRecepcion(FormatoID formatoId, String usuario)
			throws GeneradorExportacionException {
		try {
			RecepcionDTO recepcion=new RecepcionDTO();
			recepcion.getId().setCodigoCompania(formatoId.getCodigoCompania());
			recepcion.getId().setCodigoSistema(formatoId.getCodigoSistema());
			
			JulianDay julianDay = new JulianDay(ConverterUtil.getCurrentDate());
			String fechaJuliana = julianDay.getGregorianToJulian();
			Long secuencia = sequenceDataBase.getSequenceValue(
					FrameworkMessages.getString("ec.com.smx.framework.database.schema.name"),
					FrameworkMessages.getString("framework.generacion.exportacion.recepcion.sequence"));
			String codigoRecepcion = fechaJuliana + String.valueOf(secuencia);
			
			recepcion.getId().setCodigoRecepcion(Long.valueOf(codigoRecepcion));
			recepcion.getId().setCodigoFormato(formatoId.getCodigoFormato());
			recepcion.setFechaRegistro(GeneradorExportacionUtil.getCurrentDate());
			
			FormatoDTO formato=(FormatoDTO)this.manejoArchivoPersistencia.findObjectById(FormatoDTO.class, formatoId);
			recepcion.setFormato(formato);
			recepcion.setUsuarioRegistro(usuario);
			recepcion.setEstadoRecepcion(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_REGISTRADO);
			
			this.manejoArchivoPersistencia.createRecepcion(recepcion);
			return recepcion;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		}
	}

	/**
	 * Passes the insert to the persistence layer; the map keys' nombreCampo values name the
	 * columns.
	 */
	private void insertarRegistro(	String      nombreTabla ,
					HashMap<CampoFormatoDTO, Object> hashMapRegistro ,
					Connection  conexion        ) 
			throws GeneradorExportacionException {
		this.getManejoArchivoPersistencia().insertarRegistro(nombreTabla,hashMapRegistro,conexion);
	}

	/**
	 * Reads the header of a file without line breaks from the stream, one field at a time.
	 * Delimited formats read up to and including the separator character, and fixed-width formats
	 * read exactly the field width. Fields not read from the file consume nothing. End of stream
	 * stops the current field, and the remaining fields then hit end of stream at once, so even an
	 * empty stream returns a header with empty content instead of null.
	 */
	private DetalleRecepcionDTO leerCabeceraSinSaltoLinea(
			InputStream inputStream, RecepcionID recepcionId, FormatoDTO formato, Collection<CampoFormatoDTO> camposCabecera) throws GeneradorExportacionException {
		DetalleRecepcionDTO result=new DetalleRecepcionDTO();
		result.getId().setCodigoCompania(recepcionId.getCodigoCompania());
		result.getId().setCodigoFormato(recepcionId.getCodigoFormato());
		result.getId().setCodigoRecepcion(recepcionId.getCodigoRecepcion());
		result.getId().setCodigoSistema(recepcionId.getCodigoSistema());
		result.setClaseRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA);
		
		ArrayList<CampoFormatoDTO> listaCamposCabecera=new ArrayList<CampoFormatoDTO>(camposCabecera);
		int maxCampos=listaCamposCabecera.size();
		
		String contenidoFila="";
		for (int i=0;i<maxCampos;i++) {
			CampoFormatoDTO campo=listaCamposCabecera.get(i);
			if ((campo.getLeerCampo()==null)||(campo.getLeerCampo()))
				{
				int inicioCampo=contenidoFila.length();
				boolean terminarLectura=false;
				while (!terminarLectura) {
					int caracterInt=-1;
					try {
						caracterInt=inputStream.read();
						} 
					catch (IOException ex) {
						LogFramework.getLogger().error("Error",ex);
						throw new GeneradorExportacionException(ex);
						}
					if (caracterInt==-1)
						terminarLectura=true;
					else
						{
						// Each byte becomes one char with the same value from 0 to 255, so
						// multi-byte characters are split into several chars.
						String caracter=""+(char)caracterInt;
						contenidoFila+=caracter;
						if ((formato.getSeparadorCampos()!=null)&&(!formato.getSeparadorCampos().equals("")))
							{
							// Compares one character at a time with the whole separator string.
							if (caracter.equals(formato.getSeparadorCampos()))
								terminarLectura=true;
							}
						else
							{
							// Counts only the characters added for this field, measured from
							// inicioCampo.
							if (contenidoFila.length()-inicioCampo>=campo.getLongitud().intValue())
								terminarLectura=true;
							}
						}
					}
				}
			}
		result.setContenidoRegistro(contenidoFila);
		return result;
	}

	/**
	 * Reads one detail or total record from a file without line breaks. The first character
	 * decides the type: if it equals preambuloTotal the record is a total, otherwise a detail.
	 * That first character stands for the first read field, which the loop then skips. With a
	 * separator, the next character replaces the content, so "D;abc;12;" gives ";abc;12;", whose
	 * first token is empty. Without one, fixed fields of widths 1 and 3 on "T123" give "T123".
	 * Returns null only when the stream is already at its end.
	 */
	private DetalleRecepcionDTO leerDetalleTotalSinSaltoLinea(InputStream inputStream,
			RecepcionID recepcionId, FormatoDTO formato, 
			Collection<CampoFormatoDTO> camposDetalle, Collection<CampoFormatoDTO> camposTotal) throws GeneradorExportacionException {
		DetalleRecepcionDTO result=new DetalleRecepcionDTO();
		result.getId().setCodigoCompania(recepcionId.getCodigoCompania());
		result.getId().setCodigoFormato(recepcionId.getCodigoFormato());
		result.getId().setCodigoRecepcion(recepcionId.getCodigoRecepcion());
		result.getId().setCodigoSistema(recepcionId.getCodigoSistema());
		
		int caracterInt=-1;
		try {
			caracterInt=inputStream.read();
			} 
		catch (IOException ex) {
			LogFramework.getLogger().error("Error",ex);
			throw new GeneradorExportacionException(ex);
			}
		
		if (caracterInt==-1)
			return null;

		String contenidoFila=""+(char)caracterInt;
		
		ArrayList<CampoFormatoDTO> camposLinea=null;
		if (contenidoFila.equals(formato.getPreambuloTotal()))
			{
			result.setClaseRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL);
			camposLinea=new ArrayList<CampoFormatoDTO>(camposTotal);
			}
		else
			{
			result.setClaseRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE);
			camposLinea=new ArrayList<CampoFormatoDTO>(camposDetalle);
			}

		if ((formato.getSeparadorCampos()!=null)&&(!formato.getSeparadorCampos().equals("")))
			{
			caracterInt=-1;
			try {
				caracterInt=inputStream.read();
				} 
			catch (IOException ex) {
				LogFramework.getLogger().error("Error",ex);
				throw new GeneradorExportacionException(ex);
				}

			// A stream that ends right after the first character returns a record holding just
			// that character.
			if (caracterInt==-1)
				{
				result.setContenidoRegistro(contenidoFila);
				return result;
				}
			else
				contenidoFila=(""+(char)caracterInt);
			}
		
		int maxCampos=camposLinea.size();
		boolean saltoPrimerCampo=false;
		for (int i=0;i<maxCampos;i++) {
			CampoFormatoDTO campo=camposLinea.get(i);

			// saltoPrimerCampo stays false until the first field read from the file has been
			// passed, so that field, the preamble, is never read again from the stream.
			if ((saltoPrimerCampo)&&((campo.getLeerCampo()==null)||(campo.getLeerCampo())))
				{
				int inicioCampo=contenidoFila.length();
				boolean terminarLectura=false;
				while (!terminarLectura) {
					caracterInt=-1;
					try {
						caracterInt=inputStream.read();
						} 
					catch (IOException ex) {
						LogFramework.getLogger().error("Error",ex);
						throw new GeneradorExportacionException(ex);
						}
					if (caracterInt==-1)
						terminarLectura=true;
					else
						{
						String caracter=""+(char)caracterInt;
						contenidoFila+=caracter;
						if ((formato.getSeparadorCampos()!=null)&&(!formato.getSeparadorCampos().equals("")))
							{
							if (caracter.equals(formato.getSeparadorCampos()))
								terminarLectura=true;
							}
						else
							{
							if (contenidoFila.length()-inicioCampo>=campo.getLongitud().intValue())
								terminarLectura=true;
							}
						}
					}
				}

			if (((campo.getLeerCampo()==null)||(campo.getLeerCampo()))&&(!saltoPrimerCampo))
				saltoPrimerCampo=true;
			}
		result.setContenidoRegistro(contenidoFila);
		return result;
	}

	/**
	 * Reads one line, ending at CR (13) or LF (10). Empty segments, such as the LF of a CRLF pair
	 * or blank lines, are skipped, so CRLF, LF and CR endings all work and blank lines produce no
	 * record. A final line without a terminator is still returned, and null means end of stream.
	 * The line is then classified by prefix: the header preamble plus separator first, then the
	 * total preamble plus separator, and anything else is a detail. With no separator the prefix
	 * is the preamble alone.
	 */
	private DetalleRecepcionDTO leerFilaConSaltoLinea(InputStream inputStream,
			RecepcionID recepcionId, FormatoDTO formato, int numeroRegistro) throws GeneradorExportacionException {
		StringBuffer linea=new StringBuffer();
		int caracter=0;
		boolean lineaLeida=false;
		String lineaString="";
		DetalleRecepcionDTO result=new DetalleRecepcionDTO();

		try {
			while ((!lineaLeida)&&((caracter=inputStream.read())!=-1)) {
				if ((caracter!=13)&&(caracter!=10))
					linea.append((char)caracter);
				else
					{
					lineaString=linea.toString();
					// An empty buffer at a terminator means a blank segment; reading continues
					// instead of returning an empty record.
					if (!lineaString.equals(""))
						{
						result=this.inicializarDetalleRecepcion(recepcionId,numeroRegistro,lineaString);
						lineaLeida=true;
						}
					}
				}	// while
			
			// End of stream with nothing buffered is the only case that returns null.
			if ((!lineaLeida)&&(linea.toString().equals("")))
				return null;
			
			// Keeps the last line of a file that does not end with a line break.
			if ((!lineaLeida)&&(!linea.toString().equals("")))
			{
				lineaString=linea.toString();
				result=this.inicializarDetalleRecepcion(recepcionId,numeroRegistro,lineaString);
				lineaLeida=true;
			}
		} catch (IOException ex) {
			LogFramework.getLogger().error("---------------------");
			LogFramework.getLogger().error("Error al leer archivo");
			LogFramework.getLogger().error("---------------------");
			LogFramework.getLogger().error("Error",ex);
			LogFramework.getLogger().error("---------------------");
			LogFramework.getLogger().error("/Error al leer archivo");
			LogFramework.getLogger().error("---------------------");
			throw new GeneradorExportacionException(ex);
			}
		
		// De acuerdo al comienzo de la fila, definir cuál es el tipo: cabecera, detalle o total
		if (result.getContenidoRegistro()==null)
			return null;
		else if (result.getContenidoRegistro().startsWith(formato.getPreambuloCabecera()+
				(((formato.getSeparadorCampos()!=null)&&(!formato.getSeparadorCampos().equals("")))?formato.getSeparadorCampos():"")))
			result.setClaseRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA);
		else if (result.getContenidoRegistro().startsWith(formato.getPreambuloTotal()+
				(((formato.getSeparadorCampos()!=null)&&(!formato.getSeparadorCampos().equals("")))?formato.getSeparadorCampos():"")))
			result.setClaseRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL);
		else
			result.setClaseRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE);

		return result;
	}

	/**
	 * Reads a whole file without line breaks using fixed record lengths. The header length is the
	 * sum of its field widths, and a counter field in the header gives how many detail records
	 * follow. Each detail is read at the detail length, and one total record follows when total
	 * fields are given. A counter that cannot be parsed marks the reception as in error and
	 * throws.
	 */
	private void leerFilasSinSaltoLinea(RecepcionID recepcionId, InputStream inputStream, InfoRecepcionEST result, 
			Collection<CampoFormatoDTO> camposCabecera, Collection<CampoFormatoDTO> camposDetalle, Collection<CampoFormatoDTO> camposTotal) throws GeneradorExportacionException {
		
		try {		
			if (camposCabecera==null)
				{
				throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_CABECERA_REQUERIDA_NO_SALTO_LINEA);
				}
			
			DummyIntegerBean dummy=new DummyIntegerBean();
			dummy.setIntegerValue(new Integer(-1));
			dummy.setIntegerValue1(new Integer(-1));
			
			LogFramework.getLogger().error("Inicia Lectura sin Saltos de Linea");
			// The same bean is passed to all three calls, so a counter field in the detail or
			// total list overwrites the header's offset; each offset is relative to its own
			// record.
			int longitudCabecera=calcularLongitudLinea(camposCabecera, dummy);
			int longitudDetalle=calcularLongitudLinea(camposDetalle, dummy);
			int longitudTotal=(camposTotal!=null)?calcularLongitudLinea(camposTotal, dummy):0;
			
			int             offsetNumeroDetalles=dummy.getIntegerValue().intValue();
			int             longitudNumeroDetalles=dummy.getIntegerValue1().intValue();
			
			LogFramework.getLogger().error("Leyendo encabezado ...");
			
			StringBuffer linea=new StringBuffer();
			int caracter=0;
			int numeroRegistro=1;
			String lineaString="";
			
			// Bytes past end of stream are simply not appended, so a short file gives a shorter
			// header, and the counter substring below may then fail.
			for (int i=0;i<longitudCabecera;i++)
				{
				caracter=inputStream.read();
				if (caracter!=-1)
					linea.append((char)caracter);
				}
			
			lineaString=linea.toString();
			result.getDetallesRecepcion().add(this.inicializarDetalleRecepcion(recepcionId,numeroRegistro,lineaString));
			numeroRegistro++;
			
			int numeroDetalles=0;
			// Without a counter field no detail records are read.
			if ((offsetNumeroDetalles!=-1) && (longitudNumeroDetalles!=-1))
				{
				// Determinar el número de detalles a partir del campo contador de la cabecera
				try {
					// For example, header widths 2, 6 (counter) and 10 give offset 2 and width 6,
					// so "H 000003..." yields "000003", which is 3 details.
					String stringNumeroRegistros=lineaString.substring(offsetNumeroDetalles, offsetNumeroDetalles+longitudNumeroDetalles);
					numeroDetalles=Integer.parseInt(stringNumeroRegistros, 10);
				} catch (Exception ex) {
					result.getRecepcion().setEstadoRecepcion(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR);
					throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_DETERMINAR_NUMERO_DETALLES_SIN_SALTO);
					}
				}
			
			LogFramework.getLogger().error("Se ha detectado la existencia de "+numeroDetalles+" detalles.");
			
			// Leer cada detalle
			for(int fila=0;fila<numeroDetalles;fila++)
				{
				linea=new StringBuffer();
				for (int i=0;i<longitudDetalle;i++)
					{
					caracter=inputStream.read();
					if (caracter!=-1)
						linea.append((char)caracter);
					}
				lineaString=linea.toString();
				
				result.getDetallesRecepcion().add(this.inicializarDetalleRecepcion(recepcionId,numeroRegistro,lineaString));
				LogFramework.getLogger().error("Detalle leido: "+lineaString);
				numeroRegistro++;
				}
			
			if (camposTotal!=null)
				{
				linea=new StringBuffer();
				for (int i=0;i<longitudTotal;i++)
					{
					caracter=inputStream.read();
					if (caracter!=-1)
						linea.append((char)caracter);
					}
				lineaString=linea.toString();
				result.getDetallesRecepcion().add(this.inicializarDetalleRecepcion(recepcionId,numeroRegistro,lineaString));
				LogFramework.getLogger().error("Total leido: "+lineaString);
				numeroRegistro++;
				}
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			// Se ignora el error
		}
	}
	
	/**
	 * Runs the persistence query defined for the envío's format with the given parameters and
	 * returns the records to export.
	 */
	private Collection obtenerDatos(EnvioID envioId,Map parametros) throws GeneradorExportacionException {
		return this.manejoArchivoPersistencia.findObjetosConsulta(envioId,parametros);
	}
	
	/**
	 * Cuts or pads a string to the field width. Longer strings keep their leftmost characters
	 * whatever the alignment. Right alignment pads on the left and any other alignment pads on the
	 * right. For example, "42" with width 5 and pad "0" right-aligned gives "00042", "ABC"
	 * left-aligned with spaces gives "ABC  ", and "123456" with width 4 gives "1234".
	 */
	private String rellenarCadena(String cadena, int longitud, String caracterRelleno, String alineacion) {
		if (cadena.length()>longitud)
			return cadena.substring(0,longitud);
		
		String result=cadena;
		while (result.length()<longitud)
			{
			if (alineacion.equals(GeneradorExportacionConstantes.ALINEACION_DERECHA))
				result=caracterRelleno+result; 
			else
				result=result+caracterRelleno; 
			}
		return result;
	}

	public void setManejoArchivoPersistencia(
			ManejoArchivoP manejoArchivoPersistencia) {
		this.manejoArchivoPersistencia = manejoArchivoPersistencia;
	}

	/**
	 * Creates or updates a format and reconciles its fields. A new format is created together with
	 * every field given. For an existing format, the listed properties are copied onto the stored
	 * format and saved. Each incoming field is then matched by id against the stored fields: a
	 * match is updated, an incoming field with no match is created, and stored fields left
	 * unmatched are deleted. The caller's object is returned holding the stored format and only
	 * the updated and created fields.
	 */
	@Override
	public InfoFormatoEST transCrearActualizarFormato(
			InfoFormatoEST infoFormatoEST)
			throws GeneradorExportacionException
		{
			
		InfoFormatoEST infoFormatoEstAnt=findFormatoEstado(infoFormatoEST.getFormato().getId());
		
		ArrayList<CampoFormatoDTO> camposCrear=new ArrayList<CampoFormatoDTO>();
		ArrayList<CampoFormatoDTO> camposActualizar=new ArrayList<CampoFormatoDTO>();
		ArrayList<CampoFormatoDTO> camposEliminar=new ArrayList<CampoFormatoDTO>();
		
		if (infoFormatoEstAnt==null)
		{
				//Es formato Nuevo
				this.getManejoArchivoPersistencia().createFormato(infoFormatoEST.getFormato());
				// New-format fields are created with the ids they carry; only the update path
				// copies the format's id parts onto each field.
				camposCrear.addAll(infoFormatoEST.getCampos());
		}
		else
		{
			//Actualizar formato
			infoFormatoEstAnt.getFormato().setCampoCabeceraEstadoLectura(infoFormatoEST.getFormato().getCampoCabeceraEstadoLectura());
			infoFormatoEstAnt.getFormato().setCampoCabeceraFechaLectura(infoFormatoEST.getFormato().getCampoCabeceraFechaLectura());
			infoFormatoEstAnt.getFormato().setCampoCabeceraNombreArchivo(infoFormatoEST.getFormato().getCampoCabeceraNombreArchivo());
			infoFormatoEstAnt.getFormato().setCampoCabeceraNumeroRecepcion(infoFormatoEST.getFormato().getCampoCabeceraNumeroRecepcion());
			infoFormatoEstAnt.getFormato().setCampoCabeceraObservaciones(infoFormatoEST.getFormato().getCampoCabeceraObservaciones());
			infoFormatoEstAnt.getFormato().setCampoDetalleEstadoLectura(infoFormatoEST.getFormato().getCampoDetalleEstadoLectura());
			infoFormatoEstAnt.getFormato().setCampoDetalleFechaLectura(infoFormatoEST.getFormato().getCampoDetalleFechaLectura());
			infoFormatoEstAnt.getFormato().setCampoDetalleNumeroDetalle(infoFormatoEST.getFormato().getCampoDetalleNumeroDetalle());
			infoFormatoEstAnt.getFormato().setCampoDetalleNumeroRecepcion(infoFormatoEST.getFormato().getCampoDetalleNumeroRecepcion());
			infoFormatoEstAnt.getFormato().setCampoDetalleObservaciones(infoFormatoEST.getFormato().getCampoDetalleObservaciones());
			infoFormatoEstAnt.getFormato().setCondicionConsultaCabecera(infoFormatoEST.getFormato().getCondicionConsultaCabecera());
			infoFormatoEstAnt.getFormato().setCondicionConsulta(infoFormatoEST.getFormato().getCondicionConsulta());
			infoFormatoEstAnt.getFormato().setConexionDriver(infoFormatoEST.getFormato().getConexionDriver());
			infoFormatoEstAnt.getFormato().setConexionPassword(infoFormatoEST.getFormato().getConexionPassword());
			infoFormatoEstAnt.getFormato().setConexionUrl(infoFormatoEST.getFormato().getConexionUrl());
			infoFormatoEstAnt.getFormato().setConexionUsuario(infoFormatoEST.getFormato().getConexionUsuario());
			infoFormatoEstAnt.getFormato().setDescripcionFormato(infoFormatoEST.getFormato().getDescripcionFormato());
			infoFormatoEstAnt.getFormato().setEstadoLecturaError(infoFormatoEST.getFormato().getEstadoLecturaError());
			infoFormatoEstAnt.getFormato().setEstadoLecturaErrorParcial(infoFormatoEST.getFormato().getEstadoLecturaErrorParcial());
			infoFormatoEstAnt.getFormato().setEstadoLecturaOk(infoFormatoEST.getFormato().getEstadoLecturaOk());
			infoFormatoEstAnt.getFormato().setIgnorarSaltoLinea(infoFormatoEST.getFormato().getIgnorarSaltoLinea());
			infoFormatoEstAnt.getFormato().setTieneCabecera(infoFormatoEST.getFormato().getTieneCabecera());
			infoFormatoEstAnt.getFormato().setTieneTotal(infoFormatoEST.getFormato().getTieneTotal());
			infoFormatoEstAnt.getFormato().setNombreClaseCabecera(infoFormatoEST.getFormato().getNombreClaseCabecera());
			infoFormatoEstAnt.getFormato().setNombreClase(infoFormatoEST.getFormato().getNombreClase());
			infoFormatoEstAnt.getFormato().setNombreClaseTotal(infoFormatoEST.getFormato().getNombreClaseTotal());
			infoFormatoEstAnt.getFormato().setNombreTablaCabecera(infoFormatoEST.getFormato().getNombreTablaCabecera());
			infoFormatoEstAnt.getFormato().setNombreVista(infoFormatoEST.getFormato().getNombreVista());
			infoFormatoEstAnt.getFormato().setPreambuloCabecera(infoFormatoEST.getFormato().getPreambuloCabecera());
			infoFormatoEstAnt.getFormato().setPreambuloDetalle(infoFormatoEST.getFormato().getPreambuloDetalle());
			infoFormatoEstAnt.getFormato().setPreambuloTotal(infoFormatoEST.getFormato().getPreambuloTotal());
			infoFormatoEstAnt.getFormato().setSeparadorCampos(infoFormatoEST.getFormato().getSeparadorCampos());
			
			this.getManejoArchivoPersistencia().actualizarFormato(infoFormatoEstAnt.getFormato());
			// The caller's object now points at the stored format instance that was just saved.
			infoFormatoEST.setFormato(infoFormatoEstAnt.getFormato());
			
			camposEliminar.addAll(infoFormatoEstAnt.getCampos());
			Iterator<CampoFormatoDTO> iteratorCampos=infoFormatoEST.getCampos().iterator();
			
			while (iteratorCampos.hasNext()) {
				CampoFormatoDTO campoFormato=iteratorCampos.next();
				CampoFormatoDTO campoReferencia=null;
				// Fills in the format's id parts so the equality check below compares against ids
				// as they are stored.
				campoFormato.getId().setCodigoCompania(infoFormatoEST.getFormato().getId().getCodigoCompania());
				campoFormato.getId().setCodigoFormato(infoFormatoEST.getFormato().getId().getCodigoFormato());
				campoFormato.getId().setCodigoSistema(infoFormatoEST.getFormato().getId().getCodigoSistema());
				
				int indiceExistente=-1;
				for (int i=0;((indiceExistente==-1)&&(i<camposEliminar.size()));i++) {
					campoReferencia=camposEliminar.get(i);
					if (campoReferencia.getId().equals(campoFormato.getId()))
						indiceExistente=i;
					}
				
				if (indiceExistente>-1)
					{
					campoReferencia=camposEliminar.get(indiceExistente);
					// Removing the matched field leaves camposEliminar holding exactly the stored
					// fields that are absent from the input.
					camposEliminar.remove(campoReferencia);
					
					// The stored instance is updated with the incoming values, rather than the
					// incoming object being saved.
					camposActualizar.add(campoReferencia);
					
					// Copiar las propiedades
					campoReferencia.setAlineacion(campoFormato.getAlineacion());
					campoReferencia.setCaracterRelleno(campoFormato.getCaracterRelleno());
					campoReferencia.setEsContador(campoFormato.getEsContador());
					campoReferencia.setLeerCampo(campoFormato.getLeerCampo());
					campoReferencia.setLongitud(campoFormato.getLongitud());
					campoReferencia.setNombreCampo(campoFormato.getNombreCampo());
					campoReferencia.setNombrePropiedad(campoFormato.getNombrePropiedad());
					campoReferencia.setOrden(campoFormato.getOrden());
					campoReferencia.setPatron(campoFormato.getPatron());
					campoReferencia.setPosicionesDecimales(campoFormato.getPosicionesDecimales());
					campoReferencia.setSeparadorDecimales(campoFormato.getSeparadorDecimales());
					campoReferencia.setTipoDato(campoFormato.getTipoDato());
					campoReferencia.setUbicacionCampo(campoFormato.getUbicacionCampo());
					campoReferencia.setValorDefecto(campoFormato.getValorDefecto());
					}
				else
					camposCrear.add(campoFormato);
			}
		}
		
		// Realizar la operación sobre los campos ...
		
		// Realizar las eliminaciones de campos antiguos
		Iterator<CampoFormatoDTO> iteratorCampos=camposEliminar.iterator();
		// Deletes run before updates and creates, in that order.
		while (iteratorCampos.hasNext()) {
			CampoFormatoDTO campo=iteratorCampos.next();
			this.getManejoArchivoPersistencia().deleteCampoFormato(campo);
		}
		
		// Realizar las actualizaciones de campos actuales
		iteratorCampos=camposActualizar.iterator();
		while (iteratorCampos.hasNext()) {
			CampoFormatoDTO campo=iteratorCampos.next();
			this.getManejoArchivoPersistencia().updateCampoFormato(campo);
		}
		
		// Realizar las creaciones según sea el caso
		iteratorCampos=camposCrear.iterator();
		while (iteratorCampos.hasNext()) {
			CampoFormatoDTO campo=iteratorCampos.next();
			this.getManejoArchivoPersistencia().createCampoFormato(campo);
		}
		
		// Replaces the collection's contents in place, so the caller's campos collection must be
		// mutable.
		infoFormatoEST.getCampos().clear();
		infoFormatoEST.getCampos().addAll(camposActualizar);
		infoFormatoEST.getCampos().addAll(camposCrear);
		
		return infoFormatoEST;
	}

	/**
	 * Opens the file, wraps it in a PrintStream and exports with cerrarAlTerminar true; the
	 * underlying stream is closed again in finally and close errors are ignored.
	 */
	@Override
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener listener, EnvioID envioId, 
			File file, String usuario)
			throws GeneradorExportacionException {
		FileOutputStream outputStream=null;
		
		try {
			outputStream=new FileOutputStream(file);
			PrintStream printStream = new PrintStream(outputStream);
			this.transRealizarEnvioDatos(datos, listener, envioId, printStream, true, usuario);
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (outputStream!=null)
				try {
					outputStream.close();
				} catch (IOException ex) {
					// Se ignora el error
				}
		}
	}

	@Override
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener listener, EnvioID envioId, 
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		GeneracionExportacionListener listeners[]={listener};
		this.transRealizarEnvioDatos(datos, listeners, envioId, printStream, cerrarAlTerminar, usuario);
	}
	
	/**
	 * Core export. With a header, the first element is used only for the header line, whose
	 * counter is the number of detail elements. With a total, the last element is used only for
	 * the total line, with the same counter. Every element in between becomes a detail line whose
	 * counter is its 1-based detail position. For example, 5 elements with both header and total
	 * give a header with counter 3, details from elements 2 to 4 with counters 1, 2 and 3, and a
	 * total from element 5 with counter 3.
	 */
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, EnvioDTO envio, 
			FormatoDTO formato, PrintStream printStream, boolean cerrarAlTerminar, String usuario)
		throws GeneradorExportacionException {
		Collection<Object> objetosProcesados=new ArrayList<Object>();
		Object registro=null;
		Object ultimoRegistro=null;

		try {
			// The envío is null when called from the FormatoID overload; only its start time is
			// set here, and it is not saved.
			if (envio!=null)
				envio.setFechaInicioGeneracion(GeneradorExportacionUtil.getCurrentDate());
			
			// Detail fields are always loaded, while header and total fields are loaded only when
			// their flags are true.
			Collection camposDetalle=this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE,formato.getId());
			Collection camposCabecera=null;
			if ((formato.getTieneCabecera()!=null)&&(formato.getTieneCabecera()))
				camposCabecera=this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA,formato.getId());
			Collection camposTotal=null;
			if ((formato.getTieneTotal()!=null)&&(formato.getTieneTotal()))
				camposTotal=this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL,formato.getId());

			Iterator iteratorDatos=datos.iterator();
			registro=iteratorDatos.hasNext()?iteratorDatos.next():null;
			
			if (camposCabecera!=null)
				{
				if (registro==null)
					throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_ENCABEZADO);
				// datos.size() minus 1 for the header minus 1 for a total is the number of detail
				// lines, for example 10 elements with both give 8.
				printStream.print(construirLineaArchivo(registro,camposCabecera,formato.getSeparadorCampos(),envio,(datos.size()-1-(camposTotal==null?0:1))));
				printStream.println();
				}

			// conteoRegistros y conteoDetalles indican la posición del objeto en la lista, en base 1
			int conteoRegistros=1;
			int conteoDetalles=1;
			while (registro!=null) {
				boolean esPrimerRegistro=(conteoRegistros==1)&&(camposCabecera!=null);
				// Relies on datos.size() matching the number of elements the iterator returns, so
				// the last element is recognised as the total.
				boolean esUltimoRegistro=(conteoRegistros==datos.size())&&(camposTotal!=null);

				try {
					if (!esPrimerRegistro && !esUltimoRegistro)
						{			
						printStream.print(construirLineaArchivo(registro,camposDetalle,formato.getSeparadorCampos(),envio,conteoDetalles));
						printStream.println();
						
						// Notificar que se ha incluido un objeto
						Date fechaInclusion=GeneradorExportacionUtil.getCurrentDate();
						for (int iListener=0;iListener<listeners.length;iListener++)
							if (listeners[iListener]!=null)
								listeners[iListener].recibirNotificacionInclusionObjeto(envio, registro, fechaInclusion);
						
						// Incluirlo en la lista de objetos procesados
						objetosProcesados.add(registro);
						
						conteoDetalles++;
						}
					
					// Tracks the last element seen, including header and total elements; it feeds
					// the total line and is reported to listeners on error.
					ultimoRegistro=registro;
					registro=iteratorDatos.hasNext()?iteratorDatos.next():null;
					conteoRegistros++;
				} catch (Exception ex) {
					registro=null;
					throw new GeneradorExportacionException(ex);
				} 
			}
			
			if (camposTotal!=null)
				{
				// ultimoRegistro is null only when datos was empty.
				if (ultimoRegistro==null)
					throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_TOTAL);
				
				printStream.print(construirLineaArchivo(ultimoRegistro,camposTotal,formato.getSeparadorCampos(),envio,(datos.size()-1-(camposCabecera==null?0:1))));
				printStream.println();
				}
			
			// The stream is closed only on request; the File overloads pass true and then close
			// the file stream again themselves.
			if (cerrarAlTerminar)
				printStream.close();
			
			Date fechaFinalizacion=GeneradorExportacionUtil.getCurrentDate();
			for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
				if (listeners[iListener]!=null)
					listeners[iListener].recibirNotificacionFinalizacionExitosaEnvio(envio, objetosProcesados, fechaFinalizacion);
		} catch (GeneradorExportacionException ex) {
			for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
				if (listeners[iListener]!=null)
					listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, 
							GeneradorExportacionUtil.getCurrentDate());
			throw ex;
		} catch (Exception ex) {
			for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
				if (listeners[iListener]!=null)
					listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, 
							GeneradorExportacionUtil.getCurrentDate());
			throw new GeneradorExportacionException(ex);
		}


	}

	@Override
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioId, 
			File file, String usuario)
			throws GeneradorExportacionException {
		FileOutputStream outputStream=null;
		
		try {
			outputStream=new FileOutputStream(file);
			PrintStream printStream = new PrintStream(outputStream);
			this.transRealizarEnvioDatos(datos, listeners, envioId, printStream, true, usuario);
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (outputStream!=null)
				try {
					outputStream.close();
				} catch (IOException ex) {
					// Se ignora el error
				}
		}
	}

	/**
	 * Loads the envío and its format, then delegates. GeneradorExportacionException passes
	 * straight through because the core method has already notified the listeners. Other failures,
	 * such as a missing envío failing on getFormato, notify the listeners here with an empty
	 * processed list.
	 */
	@Override
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioId, 
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
		throws GeneradorExportacionException {
			Collection<Object> objetosProcesados=new ArrayList<Object>();
			EnvioDTO envio=null;
			Object ultimoRegistro=null;
		try {
			envio=(EnvioDTO)this.manejoArchivoPersistencia.findObjectById(EnvioDTO.class, envioId);
			FormatoDTO formato=envio.getFormato();
			
			transRealizarEnvioDatos(datos, listeners, envio, formato, printStream, cerrarAlTerminar, usuario);
		}
		catch (GeneradorExportacionException ex) {
			// el escritor ya avisó a los listeners
			throw ex;
		} catch (Exception ex) {
			for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
				if (listeners[iListener]!=null)
					listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, 
							GeneradorExportacionUtil.getCurrentDate());
			throw new GeneradorExportacionException(ex);
		}
	}
	
	/**
	 * Exports without an envío: the core method receives null for it, so listeners also get a null
	 * envío.
	 */
	@Override
	public void transRealizarEnvioDatos(Collection datos, GeneracionExportacionListener[] listeners, FormatoID formatoId, 
			File file, String usuario)
		throws GeneradorExportacionException {
		FileOutputStream outputStream=null;
		
		try {
			FormatoDTO formato=this.manejoArchivoPersistencia.findFormatoById(formatoId);
			outputStream=new FileOutputStream(file);
			PrintStream printStream = new PrintStream(outputStream);
			this.transRealizarEnvioDatos(datos, listeners, null, formato, printStream, true, usuario);
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (outputStream!=null)
				try {
					outputStream.close();
				} catch (IOException ex) {
					// Se ignora el error
				}
		}
	}

	/**
	 * Exports the records returned by the envío's query for these parameters, writing them to the
	 * given file, which is closed in finally with close errors only logged.
	 */
	@Override
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener listener, EnvioID envioId, File file, String usuario)
			throws GeneradorExportacionException {
		FileOutputStream outputStream=null;
		
		try {
			outputStream=new FileOutputStream(file);
			PrintStream printStream = new PrintStream(outputStream);
			this.transRealizarEnvioDatos(parametros, listener, envioId, printStream, true, usuario);
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (outputStream!=null)
				try {
					outputStream.close();
				} catch (IOException ex) {
					LogFramework.getLogger().error("Error",ex);
					// Se ignora el error
				}
		}
	}

	@Override
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener listener, EnvioID envioId, 
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		GeneracionExportacionListener listeners[]={listener};
		this.transRealizarEnvioDatos(parametros, listeners, envioId, printStream, cerrarAlTerminar, usuario);
	}

	@Override
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener[] listeners, EnvioID envioId, 
			File file, String usuario)
			throws GeneradorExportacionException {
		FileOutputStream outputStream=null;
		
		try {
			outputStream=new FileOutputStream(file);
			PrintStream printStream = new PrintStream(outputStream);
			this.transRealizarEnvioDatos(parametros, listeners, envioId, printStream, true, usuario);
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (outputStream!=null)
				try {
					outputStream.close();
				} catch (IOException ex) {
					LogFramework.getLogger().error("Error",ex);
					// Se ignora el error
				}
		}
	}

	/**
	 * Runs the envío's query and exports the resulting collection through the EnvioID overload.
	 */
	@Override
	public void transRealizarEnvioDatos(Map parametros, GeneracionExportacionListener[] listeners, EnvioID envioId, 
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
			throws GeneradorExportacionException {
		try {
			Collection datos=this.obtenerDatos(envioId,parametros);
			this.transRealizarEnvioDatos(datos, listeners, envioId, printStream, cerrarAlTerminar, usuario);
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		}
	}

	/**
	 * Replaces each ${name} with its value for every entry in variables; placeholders with no
	 * matching key stay as written. For example, "L${lote}" with lote=7 gives "L7". A null map, a
	 * null default or a default without "${" is returned unchanged.
	 */
	private static String obtenerValorDefectoCampo(String valorDefecto, Map<String,String> variables)
		{
		if (variables==null)
			return valorDefecto;
		if (valorDefecto==null)
			return valorDefecto;
		if (valorDefecto.indexOf("${")<0)
			return valorDefecto;
		String resultado=valorDefecto;
		for (String variable:variables.keySet())
			resultado=resultado.replace("${"+variable+"}", variables.get(variable));
		return resultado;
		}

	@Override
	public void updateDetalleRecepcion(DetalleRecepcionDTO registro)
			throws GeneradorExportacionException {
		throw new GeneradorExportacionException("Metodo no implementado");
	}

	@Override
	public void finalizarRecepcion(RecepcionDTO recepcionDTO)
			throws GeneradorExportacionException {
		throw new GeneradorExportacionException("Metodo no implementado");
		
	}

	/**
	 * Loads the envío and its format and delegates to the variant that passes each line through
	 * EncriptaLineaSMX. Error handling is the same as the plain EnvioID overload.
	 */
	public void transRealizarEnvioEncriptacionJDE(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioId, 
			PrintStream printStream, boolean cerrarAlTerminar, String usuario)
		throws GeneradorExportacionException {
		Collection<Object> objetosProcesados=new ArrayList<Object>();
		EnvioDTO envio=null;
		Object ultimoRegistro=null;
	try {
		envio=(EnvioDTO)this.manejoArchivoPersistencia.findObjectById(EnvioDTO.class, envioId);
		FormatoDTO formato=envio.getFormato();
		
		transRealizarEnvioEncriptacionJDE(datos, listeners, envio, formato, printStream, cerrarAlTerminar, usuario);
	}
	catch (GeneradorExportacionException ex) {
		// el escritor ya avisó a los listeners
		throw ex;
	} catch (Exception ex) {
		for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
			if (listeners[iListener]!=null)
				listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, 
						GeneradorExportacionUtil.getCurrentDate());
		throw new GeneradorExportacionException(ex);
	}
		
	}

	/**
	 * Opens the file and runs the EncriptaLineaSMX export with cerrarAlTerminar true, ignoring
	 * close errors in finally.
	 */
	@Override
	public void transRealizarEnvioEncriptacionJDE(Collection datos, GeneracionExportacionListener[] listeners, EnvioID envioId, 
			File file, String usuario)
			throws GeneradorExportacionException {
		FileOutputStream outputStream=null;
		
		try {
			outputStream=new FileOutputStream(file);
			PrintStream printStream = new PrintStream(outputStream);
			transRealizarEnvioEncriptacionJDE(datos, listeners, envioId, printStream, true, usuario);
		} catch (GeneradorExportacionException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		} finally {
			if (outputStream!=null)
				try {
					outputStream.close();
				} catch (IOException ex) {
					// Se ignora el error
				}
		}
	}
	
	/**
	 * Same record layout, counters and listener notifications as the plain core export; each built
	 * line is replaced by what EncriptaLineaSMX returns for it before printing.
	 */
	public void transRealizarEnvioEncriptacionJDE(Collection datos, GeneracionExportacionListener[] listeners, EnvioDTO envio, 
			FormatoDTO formato, PrintStream printStream, boolean cerrarAlTerminar, String usuario)
		throws GeneradorExportacionException {
		Collection<Object> objetosProcesados=new ArrayList<Object>();
		Object registro=null;
		Object ultimoRegistro=null;

		try {
			if (envio!=null)
				envio.setFechaInicioGeneracion(GeneradorExportacionUtil.getCurrentDate());
			
			Collection camposDetalle=this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE,formato.getId());
			Collection camposCabecera=null;
			if ((formato.getTieneCabecera()!=null)&&(formato.getTieneCabecera()))
				camposCabecera=this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA,formato.getId());
			Collection camposTotal=null;
			if ((formato.getTieneTotal()!=null)&&(formato.getTieneTotal()))
				camposTotal=this.manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL,formato.getId());

			Iterator iteratorDatos=datos.iterator();
			registro=iteratorDatos.hasNext()?iteratorDatos.next():null;
			
			String lineaArchivo ="";
			String cadenaEncriptada ="";
			String separadorCampos = formato.getSeparadorCampos();
			
			if (camposCabecera!=null)
				{
				if (registro==null)
					throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_ENCABEZADO);
				/*Metodo para obtener la cadena de caracteres y encriptarlas*/
				lineaArchivo= construirLineaArchivo(registro,camposCabecera,separadorCampos,envio,(datos.size()-1-(camposTotal==null?0:1)));
				// The plain line built from the fields is handed to EncriptaLineaSMX with true,
				// and its retorno field is what gets printed.
				cadenaEncriptada = new EncriptaLineaSMX(lineaArchivo,true).retorno;
				printStream.print(cadenaEncriptada);
				printStream.println();
				}				  

			// conteoRegistros y conteoDetalles indican la posición del objeto en la lista, en base 1
			int conteoRegistros=1;
			int conteoDetalles=1;
			while (registro!=null) {
				boolean esPrimerRegistro=(conteoRegistros==1)&&(camposCabecera!=null);
				boolean esUltimoRegistro=(conteoRegistros==datos.size())&&(camposTotal!=null);

				try {
					if (!esPrimerRegistro && !esUltimoRegistro)
						{			
						lineaArchivo = construirLineaArchivo(registro,camposDetalle,separadorCampos,envio,conteoDetalles);
						cadenaEncriptada = new EncriptaLineaSMX(lineaArchivo,true).retorno;
						printStream.print(cadenaEncriptada);
						printStream.println();
						
						// Notificar que se ha incluido un objeto
						Date fechaInclusion=GeneradorExportacionUtil.getCurrentDate();
						for (int iListener=0;iListener<listeners.length;iListener++)
							if (listeners[iListener]!=null)
								listeners[iListener].recibirNotificacionInclusionObjeto(envio, registro, fechaInclusion);
						
						// Incluirlo en la lista de objetos procesados
						objetosProcesados.add(registro);
						
						conteoDetalles++;
						}
					
					ultimoRegistro=registro;
					registro=iteratorDatos.hasNext()?iteratorDatos.next():null;
					conteoRegistros++;
				} catch (Exception ex) {
					registro=null;
					throw new GeneradorExportacionException(ex);
				} 
			}
			
			if (camposTotal!=null)
				{
					if (ultimoRegistro==null)
						throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_TOTAL);
					lineaArchivo = construirLineaArchivo(ultimoRegistro,camposTotal,separadorCampos,envio,(datos.size()-1-(camposCabecera==null?0:1)));
					cadenaEncriptada = new EncriptaLineaSMX(lineaArchivo,true).retorno;
					printStream.print(cadenaEncriptada);
					printStream.println();
				}
			
			if (cerrarAlTerminar)
				printStream.close();
			
			Date fechaFinalizacion=GeneradorExportacionUtil.getCurrentDate();
			for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
				if (listeners[iListener]!=null)
					listeners[iListener].recibirNotificacionFinalizacionExitosaEnvio(envio, objetosProcesados, fechaFinalizacion);
		} catch (GeneradorExportacionException ex) {
			for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
				if (listeners[iListener]!=null)
					listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, 
							GeneradorExportacionUtil.getCurrentDate());
			throw ex;
		} catch (Exception ex) {
			for (int iListener=0;(listeners!=null)&&(iListener<listeners.length);iListener++)
				if (listeners[iListener]!=null)
					listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, 
							GeneradorExportacionUtil.getCurrentDate());
			throw new GeneradorExportacionException(ex);
		}


	}
	/**
	 * Joins the rendered fields in iteration order, with the separator between fields but not
	 * after the last one; a null or empty separator gives a fixed-width line. For example, fields
	 * "A", "B" and "C" with ";" give "A;B;C".
	 */
	private String construirLineaArchivo(Object registro, Collection campos, String separadorCampos, EnvioDTO envio,
			long conteoRegistros) {
		Iterator iteratorCampos=campos.iterator();
		int contadorCampos=0;
		String cadenaRetorno ="";
		while (iteratorCampos.hasNext()) {
			contadorCampos++;
			CampoFormatoDTO campoFormato=(CampoFormatoDTO)iteratorCampos.next();
			// Obtener el valor de ese campo
			Object valorCampo=null;
			if ((campoFormato.getNombrePropiedad()!=null)&&(!campoFormato.getNombrePropiedad().equals("")))
				valorCampo=obtenerValorPropiedad(registro,campoFormato.getNombrePropiedad());
			
			// contadorCampos counts the fields already taken, so the separator is skipped once it
			// reaches campos.size(), which is the last field.
			String salidaCampo=escribirDatoFormato(valorCampo, campoFormato, ""+conteoRegistros) + (contadorCampos<campos.size() && !StringUtils.isEmpty(separadorCampos)?separadorCampos:"");
			cadenaRetorno=cadenaRetorno.concat(salidaCampo);
		}
		return cadenaRetorno;
	}

	public ISequenceDataBaseGestor getSequenceDataBase() {
		return sequenceDataBase;
	}

	/**
	 * Must be called before inicializarEnvio or inicializarRecepcion, which read the sequence
	 * through this field.
	 */
	public void setSequenceDataBase(ISequenceDataBaseGestor sequenceDataBase) {
		this.sequenceDataBase = sequenceDataBase;
	}

	@Override
	public Long transImportarDatosTresNiveles(Document especificacionFormato,
			File archivo, String numeroEntrega, StringBuilder extraInfo)
			throws GeneradorExportacionException {
		return null;
	}
}
