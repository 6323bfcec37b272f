/*
 * Converts between flat text files and Java objects according to format layouts held by the
 * ManejoArchivoP persistence gestor. Imports split the input into raw DetalleRecepcionDTO records,
 * fill header, detail and total objects through reflective getter and setter paths, OR read errors
 * into each record's status, and then store the reception and its records. Exports take the first
 * element of a collection for the header line and the last element for the totals line, then pad
 * and format every field. Lines are printed directly or through EncriptaLineaSMX, and listeners
 * are notified. Other methods reconcile format fields, allocate envío and recepción codes from a
 * database sequence, and delegate whole-file migrations to MigracionProceso2.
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
import java.math.BigDecimal;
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
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * Raw collections are used throughout, so element types are known only at the casts: field
 * collections hold CampoFormatoDTO, parameter collections hold ParametroFormatoDTO, and export
 * collections hold arbitrary beans read by reflection.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ManejoArchivoGImpl implements ManejoArchivoG {

    // ---------------------------------------------------------------------------------------------------
    // MIEMBROS
    // ---------------------------------------------------------------------------------------------------
    private ManejoArchivoP manejoArchivoPersistencia;
    // Both collaborators are set only through their setters and are used without null checks.
    // sequenceDataBase is needed only when creating envío or recepción codes, while
    // manejoArchivoPersistencia is used by almost every public operation.
    private ISequenceDataBaseGestor sequenceDataBase;

    // Adaptador para que se puedan manejar el acceso
    // a variables de tipo entero como objetos, en vez
    // de primitivas
    public class DummyIntegerBean {

        /**
         * In calcularLongitudLinea this carries the character offset at which the counter field
         * starts within the header line. leerFilasSinSaltoLinea seeds it with -1, so an unchanged
         * value means the header has no counter field.
         */
        private Integer integerValue;
        /**
         * Companion value holding the declared length of that counter field, also seeded with -1
         * to mean that no counter field was found.
         */
        private Integer integerValue1;

        public Integer getIntegerValue() {
            return integerValue;
        }

        public Integer getIntegerValue1() {
            return integerValue1;
        }

        public void setIntegerValue(Integer integerValue) {
            this.integerValue = integerValue;
        }

        public void setIntegerValue1(Integer integerValue1) {
            this.integerValue1 = integerValue1;
        }

    }

    // ---------------------------------------------------------------------------------------------------
    // MÉTODOS PRIVADOS
    // ---------------------------------------------------------------------------------------------------
    private static Date formatearFecha(String campoLeido, String patronFecha) throws GeneradorExportacionException {
        try {
            // A new SimpleDateFormat is built on every call, so no formatter instance is shared
            // between calls. Any failure, including a null pattern, null text or text that does
            // not match the pattern, is rethrown as ERROR_FORMATO_FECHA. The default lenient
            // parser reads from the start of the text, ignores trailing characters and rolls
            // out-of-range parts over, for example a day of 32 into the following month.
            SimpleDateFormat dateFormat = new SimpleDateFormat(patronFecha);
            return dateFormat.parse(campoLeido);
        } catch (Exception ex) {
            throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FORMATO_FECHA, ex);
        }
    }

    private static String formatearFlotante(String campoLeido, String separadorDecimales, int posicionesDecimales) {
        // With an empty separator, the last posicionesDecimales digits are taken as the fraction:
        // "12345" with 2 becomes "123.45", and "5" is first left-padded to "005" so the result is
        // "0.05". With 0 decimals, "42" becomes "42.", which still parses. Any other separator is
        // replaced by "." through replaceAll, which treats the separator as a regular expression.
        // A "." separator leaves the text untouched.
        if (separadorDecimales.equals("")) {
            while (campoLeido.length() < posicionesDecimales + 1) {
                campoLeido = "0" + campoLeido;
            }
            campoLeido = campoLeido.substring(0, campoLeido.length() - posicionesDecimales) + "."
                    + campoLeido.substring(campoLeido.length() - posicionesDecimales);
        } else if (!separadorDecimales.equals(".")) {
            campoLeido = campoLeido.replaceAll(separadorDecimales, ".");
        }
        return campoLeido;
    }

    private static Object instanciarObjeto(String nombreClase) throws GeneradorExportacionException {
        try {
            // Loads the class by its fully qualified name and calls its public no-argument
            // constructor. A missing class, a missing or non-public constructor, or an exception
            // inside the constructor all surface as ERROR_NO_PUDO_CREAR_INSTANCIA with the class
            // name appended.
            Class clase = Class.forName(nombreClase);
            Constructor constructor = clase.getConstructor();
            return constructor.newInstance();
        } catch (Exception ex) {
            throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_NO_PUDO_CREAR_INSTANCIA
                    + " : " + nombreClase, ex);
        }
    }

    private static void leerValorImportacion(Object objeto, String campoLeido, CampoFormatoDTO campoFormato)
            throws GeneradorExportacionException {
        // Converts one raw field slice into the Java type of the target property and stores it,
        // possibly through a dotted path of child objects that are created on demand. Fill
        // characters are stripped first, an emptied field falls back to the configured default,
        // and the matching type branch then parses the text. Every failure leaves as
        // GeneradorExportacionException, which obtenerEstadoLecturaObjeto catches so it can flag
        // the record without stopping the read.
        try {

            String nombrePropiedad = campoFormato.getNombrePropiedad();

            // Fields with no property name only occupy columns in the record. Returning here
            // leaves the object unchanged, and the field counts as successfully read.
            if (nombrePropiedad == null || nombrePropiedad.equals("")) {
                return;
            }

            // Passing true creates null intermediate objects while the path is resolved, so the
            // later setter call finds them already in place. A null result means some getter in
            // the path could not be found or invoked.
            Class tipoPropiedad = obtenerTipoPropiedad(objeto, nombrePropiedad, true);
            if (tipoPropiedad == null) {
                throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_SET_PROPIEDAD + ": "
                        + objeto.getClass().getName() + "." + nombrePropiedad);
            }
            Object valor = null;

            // Limpiar el campo de caracteres de relleno
            // antes de almacenarlo en las propiedades del objeto
            // con lo cual se deben obtener el alineamiento,
            // el carácter de relleno y el separador decimal
            String alineacion = campoFormato.getAlineacion();
            String caracterRelleno = campoFormato.getCaracterRelleno();
            // caracterRelleno may be absent; mapping null to "" disables both trimming loops
            // below.
            if (caracterRelleno == null) {
                caracterRelleno = "";
            }
            String separadorDecimales = campoFormato.getSeparadorDecimales();
            String patronFecha = campoFormato.getPatron();
            int posicionesDecimales = 0;
            // Only the floating-point branches use this value, and only when the separator is
            // empty. A null setting means no implied decimals.
            if (campoFormato.getPosicionesDecimales() != null)
                posicionesDecimales = campoFormato.getPosicionesDecimales().intValue();
            // A right-aligned field is padded on the left, so leading fill characters are removed
            // one character at a time: "000123" with fill "0" becomes "123". Alineación must be
            // non-null whenever a fill character exists, otherwise equals throws and the field is
            // reported as not read.
            while (!caracterRelleno.equals("") && !campoLeido.equals("")
                    && alineacion.equals(GeneradorExportacionConstantes.ALINEACION_DERECHA)
                    && campoLeido.startsWith(caracterRelleno)) {
                campoLeido = campoLeido.substring(1);
            }
            // Mirror case: a left-aligned field carries trailing fill, so "ABC   " with fill " "
            // becomes "ABC". A field made only of fill characters ends as "".
            while (!caracterRelleno.equals("") && !campoLeido.equals("")
                    && alineacion.equals(GeneradorExportacionConstantes.ALINEACION_IZQUIERDA)
                    && campoLeido.endsWith(caracterRelleno)) {
                campoLeido = campoLeido.substring(0, campoLeido.length() - 1);
            }
            // An all-fill field such as "0000" is empty after trimming and takes valorDefecto,
            // which may be null. A null text then fails parsing for the numeric and date types and
            // is reported as a read error. A String property receives null, and a Boolean property
            // receives false.
            if (campoLeido.equals("")) {
                campoLeido = campoFormato.getValorDefecto();
            }

            // Verificar si el tipo de la propiedad es String
            if (tipoPropiedad.equals(String.class)) {
                valor = campoLeido;
            }
            // Verificar si el tipo de la propiedad es Boolean
            else if (tipoPropiedad.equals(Boolean.class)) {
                // new Boolean(String) yields true only for "true" in any letter case. Every other
                // text, including "1", "S" or null, gives false rather than an error.
                valor = new Boolean(campoLeido);
            }
            // Verificar si el tipo de la propiedad es Integer
            else if (tipoPropiedad.equals(Integer.class)) {
                // Integer and Long parsing accept an optional sign but no spaces or decimal point.
                // Any fill left inside the value, or a value beyond the type's range, raises
                // NumberFormatException, which the generic catch below wraps.
                valor = new Integer(campoLeido);
            }
            // Verificar si el tipo de la propiedad es Long
            else if (tipoPropiedad.equals(Long.class)) {
                valor = new Long(campoLeido);
            }
            // Verificar si el tipo de la propiedad es Double
            else if (tipoPropiedad.equals(Double.class)) {
                // Decimals are normalised to a "." text before parsing, so the same digits "12345"
                // with an empty separator and 2 positions load as 123.45 into Double, BigDecimal
                // or Float alike.
                campoLeido = formatearFlotante(campoLeido, separadorDecimales, posicionesDecimales);
                valor = new Double(campoLeido);
            }
            // Verificar si el tipo de la propiedad es BigDecimal
            else if (tipoPropiedad.equals(BigDecimal.class)) {
                campoLeido = formatearFlotante(campoLeido, separadorDecimales, posicionesDecimales);
                valor = new BigDecimal(campoLeido);
            }
            // Verificar si el tipo de la propiedad es Float
            else if (tipoPropiedad.equals(Float.class)) {
                campoLeido = formatearFlotante(campoLeido, separadorDecimales, posicionesDecimales);
                valor = new Float(campoLeido);
            }
            // Verificar si el tipo de la propiedad es Date
            else if (tipoPropiedad.equals(Date.class)) {
                valor = formatearFecha(campoLeido, patronFecha);
            }
            // Verificar si el tipo de la propiedad es java.sql.Date
            else if (tipoPropiedad.equals(java.sql.Date.class)) {
                // All date-like properties parse with the field's patrón. java.sql.Date, Time and
                // Timestamp are then built from the same millisecond value, so a Time keeps the
                // date part and a java.sql.Date keeps the time part of the parsed instant.
                Date valor1 = formatearFecha(campoLeido, patronFecha);
                valor = new java.sql.Date(valor1.getTime());
            }
            // Verificar si el tipo de la propiedad es Time
            else if (tipoPropiedad.equals(Time.class)) {
                Date valor1 = formatearFecha(campoLeido, patronFecha);
                valor = new Time(valor1.getTime());
            }
            // Verificar si el tipo de la propiedad es Timestamp
            else if (tipoPropiedad.equals(Timestamp.class)) {
                Date valor1 = formatearFecha(campoLeido, patronFecha);
                valor = new Timestamp(valor1.getTime());
            } else {
                // Types are matched by exact class. A property declared with a primitive type such
                // as int, or with any class not listed above, ends here as
                // ERROR_TIPO_DATO_IMPORTACION_NO_SOPORTADO.
                throw new GeneradorExportacionException(
                        GeneradorExportacionConstantes.ERROR_TIPO_DATO_IMPORTACION_NO_SOPORTADO + ": "
                                + tipoPropiedad.getName());
            }

            // Colocar la variable en el objeto
            setearValorPropiedad(objeto, nombrePropiedad, valor, true);
        } catch (GeneradorExportacionException ex) {
            // Exceptions already of the module's type keep their message; anything else, such as a
            // NumberFormatException from parsing, is wrapped below.
            throw ex;
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }

    }

    private static Integer obtenerEstadoLecturaObjeto(DetalleRecepcionDTO registro, Collection camposFormato,
            Object objeto, ImportacionListener[] listeners, InfoRecepcionEST infoRecepcion) {
        // The status is a bit set. Flags from separate fields are OR-ed together, and the starting
        // LEIDO_CORRECTAMENTE value survives only when every field was complete and converted. An
        // exception outside the per-field handling replaces the whole set with NO_LEIDO.
        int result = GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE;
        try {
            // Fields are taken in collection order and laid end to end. offset is the sum of the
            // lengths of all earlier fields, whether or not those fields were read.
            int offset = 0;
            int longitud = 0;
            String campoLeido = "";
            String contenidoRegistro = registro.getContenidoRegistro();

            for (Iterator iteratorCampos = camposFormato.iterator(); iteratorCampos.hasNext();) {
                CampoFormatoDTO campoFormato = (CampoFormatoDTO) iteratorCampos.next();
                // Every field needs a non-null longitud. A null length throws
                // NullPointerException, which the outer catch turns into NO_LEIDO for the whole
                // record.
                longitud = campoFormato.getLongitud().intValue();

                // Verificar si el campo fue completamente
                // leído. En caso contrario generar la
                // bandera de error de lectura
                if (offset >= contenidoRegistro.length()) {
                    // Here the record ended before this field starts. The field is not parsed at
                    // all, so its property keeps whatever the freshly created object holds.
                    // Example: with lengths 3, 5 and 4 over a 7-character record, the second field
                    // reads 4 of 5 characters and the third field, starting at offset 8, lands
                    // here.
                    result |= GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
                    LogFramework.getLogger().error(
                            "ERROR L\u00ef\u00bf\u00bdnea " + registro.getId().getCodigoDetalle() + ": Campo "
                                    + campoFormato.getNombrePropiedad() + " no alcanza a ser leido");

                    // LOG de eventos
                    if (infoRecepcion.getLogOperacion() == null) {
                        // The same message goes to the framework log and to the result's
                        // logOperacion text, which accumulates one line per problem across all
                        // records. The first message starts the text and later ones are joined
                        // with a newline.
                        infoRecepcion.setLogOperacion("ERROR L\u00ef\u00bf\u00bdnea "
                                + registro.getId().getCodigoDetalle() + ": Campo " + campoFormato.getNombrePropiedad()
                                + " no alcanza a ser leido");
                    } else {
                        infoRecepcion.setLogOperacion(infoRecepcion.getLogOperacion()
                                + "\nERROR L\u00ef\u00bf\u00bdnea " + registro.getId().getCodigoDetalle() + ": Campo "
                                + campoFormato.getNombrePropiedad() + " no alcanza a ser leido");
                    }
                } else {
                    // Leer el campo
                    int maximoOffset = offset + longitud;
                    // The slice is clipped to the end of the record instead of failing. With
                    // lengths 3, 5 and 4 over a 10-character record, the third field reads
                    // positions 8 to 10 and gets 2 of 4 characters. It is flagged as short and
                    // still parsed from the short text.
                    if (maximoOffset > contenidoRegistro.length())
                        maximoOffset = contenidoRegistro.length();
                    campoLeido = contenidoRegistro.substring(offset, maximoOffset);
                    if (campoLeido.length() < longitud) {
                        result |= GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
                        LogFramework.getLogger().error(
                                "ERROR: L\u00ef\u00bf\u00bdnea " + registro.getId().getCodigoDetalle() + ": Campo "
                                        + campoFormato.getNombrePropiedad() + " no pudo ser leido completamente");

                        // LOG de eventos
                        if (infoRecepcion.getLogOperacion() == null) {
                            infoRecepcion.setLogOperacion("ERROR: L\u00ef\u00bf\u00bdnea "
                                    + registro.getId().getCodigoDetalle() + ": Campo "
                                    + campoFormato.getNombrePropiedad() + " no pudo ser leido completamente");
                        } else {
                            infoRecepcion.setLogOperacion(infoRecepcion.getLogOperacion()
                                    + "\nERROR: L\u00ef\u00bf\u00bdnea " + registro.getId().getCodigoDetalle()
                                    + ": Campo " + campoFormato.getNombrePropiedad()
                                    + " no pudo ser leido completamente");
                        }

                    }
                    try {
                        // A conversion failure sets the same length flag as a short record. The
                        // loop continues, so later fields are still loaded into the object.
                        leerValorImportacion(objeto, campoLeido, campoFormato);
                    } catch (GeneradorExportacionException ex) {
                        result |= GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_ERROR_LONGITUD_REGISTRO;
                        LogFramework.getLogger().error(
                                "ERROR: L\u00ef\u00bf\u00bdnea " + registro.getId().getCodigoDetalle() + ": Campo "
                                        + campoFormato.getNombrePropiedad() + " no pudo ser leido");
                        // LOG
                        if (infoRecepcion.getLogOperacion() == null) {
                            infoRecepcion.setLogOperacion("ERROR: L\u00ef\u00bf\u00bdnea "
                                    + registro.getId().getCodigoDetalle() + ": Campo "
                                    + campoFormato.getNombrePropiedad() + " no pudo ser leido: " + ex.getMessage());
                        } else {
                            infoRecepcion.setLogOperacion(infoRecepcion.getLogOperacion()
                                    + "\nERROR: L\u00ef\u00bf\u00bdnea " + registro.getId().getCodigoDetalle()
                                    + ": Campo " + campoFormato.getNombrePropiedad() + " no pudo ser leido: "
                                    + ex.getMessage());
                        }
                        LogFramework.getLogger().error("Error", ex);
                    }

                }
                // Advances by the declared length even after a short or missing field, so later
                // fields keep their fixed positions.
                offset = offset + longitud;
            }
        } catch (Exception ex) {
            LogFramework.getLogger().error("Error", ex);
            // NO_LEIDO tells importarDatos not to keep the object. That record's object is left
            // out of the results, and the reception is marked as finished with errors.
            result = GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO;
        }
        return new Integer(result);
    }

    private static Class obtenerTipoPropiedad(Object registro, String nombrePropiedad, boolean crearInstancias) {
        // Resolves a property path such as "x.y" by walking getters. The part before the first dot
        // names a child property whose getter is invoked, and the rest of the path is resolved
        // recursively on the returned object. The result is the declared return type of the last
        // getter, not the runtime type of its current value.
        Class result = null;
        try {
            Class clase = registro.getClass();
            Class[] noParamsClass = new Class[] {};
            Object[] noParams = new Object[] {};

            // Getter names are built as "get" plus the segment with its first letter upper-cased,
            // so "is" getters are not found. An empty segment, as in "x..y", fails in substring
            // and yields null.
            int indicePunto = nombrePropiedad.indexOf('.');
            if (indicePunto >= 0) {

                // Obtener el nombre de la propiedad del objeto hijo
                String nombrePropiedadHijo = nombrePropiedad.substring(0, indicePunto);

                // Obtener el resto de la cadena del nombre de la propiedad
                String nombrePropiedad2 = nombrePropiedad.substring(indicePunto + 1);

                // Obtener el método Getter del objeto
                String nombreGetter = "get" + nombrePropiedadHijo.substring(0, 1).toUpperCase()
                        + nombrePropiedadHijo.substring(1);
                // getMethod finds public methods only, inherited ones included, so a non-public
                // getter makes the whole lookup return null.
                Method metodo = clase.getMethod(nombreGetter, noParamsClass);

                // Obtener el objeto hijo en la propiedad actual
                Object objetoHijo = metodo.invoke(registro, noParams);

                // Verificar si el objeto hijo está instanciado
                if (objetoHijo == null && crearInstancias) {
                    // Instanciar el objeto
                    objetoHijo = instanciarObjeto(metodo.getReturnType().getName());

                    // Incluir el objeto en la propiedad
                    String nombreSetter = "set" + nombrePropiedadHijo.substring(0, 1).toUpperCase()
                            + nombrePropiedadHijo.substring(1);

                    // Obtener el método Setter
                    Class[] clasParamSetter = new Class[] { objetoHijo.getClass() };
                    Object[] paramsSetter = new Object[] { objetoHijo };
                    // The setter is looked up with the runtime class of the new instance. Because
                    // that instance was created from the getter's declared return type, this finds
                    // a setter whose parameter has exactly that type. An interface or abstract
                    // return type cannot be instantiated, so the lookup returns null.
                    Method metodoSetter = clase.getMethod(nombreSetter, clasParamSetter);
                    metodoSetter.invoke(registro, paramsSetter);
                }

                // With crearInstancias false, a null child reaches the recursive call, whose
                // getClass throws; the catch then returns null.
                result = obtenerTipoPropiedad(objetoHijo, nombrePropiedad2, crearInstancias);

            } else {

                // Obtener el método Getter del objeto
                String nombreGetter = "get" + nombrePropiedad.substring(0, 1).toUpperCase()
                        + nombrePropiedad.substring(1);
                Method metodo = clase.getMethod(nombreGetter, noParamsClass);
                result = metodo.getReturnType();

            }

        } catch (Exception ex) {
            // Every failure is logged and flattened to null, and callers treat null as a property
            // that cannot be set.
            LogFramework.getLogger().error("Error", ex);
            result = null;
        }
        return result;
    }

    private static Object obtenerValorPropiedad(Object registro, String nombrePropiedad) {
        // Reads a value along the same dotted getter path but never creates children. A null
        // intermediate object or a missing getter makes the method return null without logging.
        // escribirDatoFormato then treats that null like an absent value and replaces it with a
        // default.
        Object result = null;
        try {
            Class clase = registro.getClass();
            Class[] noParamsClass = new Class[] {};
            Object[] noParams = new Object[] {};

            int indicePunto = nombrePropiedad.indexOf('.');
            if (indicePunto >= 0) {

                // Obtener el nombre de la propiedad del objeto hijo
                String nombrePropiedadHijo = nombrePropiedad.substring(0, indicePunto);

                // Obtener el resto de la cadena del nombre de la propiedad
                String nombrePropiedad2 = nombrePropiedad.substring(indicePunto + 1);

                // Obtener el método Getter del objeto
                String nombreGetter = "get" + nombrePropiedadHijo.substring(0, 1).toUpperCase()
                        + nombrePropiedadHijo.substring(1);
                Method metodo = clase.getMethod(nombreGetter, noParamsClass);

                // Obtener el objeto hijo en la propiedad actual
                Object objetoHijo = metodo.invoke(registro, noParams);

                result = obtenerValorPropiedad(objetoHijo, nombrePropiedad2);

            } else {

                // Obtener el método Getter del objeto
                String nombreGetter = "get" + nombrePropiedad.substring(0, 1).toUpperCase()
                        + nombrePropiedad.substring(1);
                Method metodo = clase.getMethod(nombreGetter, noParamsClass);
                // Primitive return values come back boxed from invoke, so an int property yields
                // an Integer.
                result = metodo.invoke(registro, noParams);

            }

        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    private static void setearValorPropiedad(Object registro, String nombrePropiedad, final Object value,
            boolean crearInstancias) throws GeneradorExportacionException {
        try {
            // Walks the dotted path like obtenerTipoPropiedad, creating missing intermediate
            // objects when crearInstancias is true. It then calls the setter of the last segment
            // with the already converted value.
            Class clase = registro.getClass();
            Class[] noParamsClass = new Class[] {};
            Object[] noParams = new Object[] {};

            int indicePunto = nombrePropiedad.indexOf('.');
            if (indicePunto >= 0) {

                // Obtener el nombre de la propiedad del objeto hijo
                String nombrePropiedadHijo = nombrePropiedad.substring(0, indicePunto);

                // Obtener el resto de la cadena del nombre de la propiedad
                String nombrePropiedad2 = nombrePropiedad.substring(indicePunto + 1);

                // Obtener el método Getter del objeto
                String nombreGetter = "get" + nombrePropiedadHijo.substring(0, 1).toUpperCase()
                        + nombrePropiedadHijo.substring(1);
                Method metodo = clase.getMethod(nombreGetter, noParamsClass);

                // Obtener el objeto hijo en la propiedad actual
                Object objetoHijo = metodo.invoke(registro, noParams);

                // Verificar si el objeto hijo está instanciado
                if (objetoHijo == null && crearInstancias) {
                    // Instanciar el objeto
                    objetoHijo = instanciarObjeto(metodo.getReturnType().getName());

                    // Incluir el objeto en la propiedad
                    String nombreSetter = "set" + nombrePropiedadHijo.substring(0, 1).toUpperCase()
                            + nombrePropiedadHijo.substring(1);

                    // Obtener el método Setter
                    Class[] clasParamSetter = new Class[] { objetoHijo.getClass() };
                    Object[] paramsSetter = new Object[] { objetoHijo };
                    Method metodoSetter = clase.getMethod(nombreSetter, clasParamSetter);
                    metodoSetter.invoke(registro, paramsSetter);
                }

                setearValorPropiedad(objetoHijo, nombrePropiedad2, value, crearInstancias);

            } else {

                // Obtener el método Getter del objeto
                String nombreGetter = "get" + nombrePropiedad.substring(0, 1).toUpperCase()
                        + nombrePropiedad.substring(1);
                String nombreSetter = "set" + nombrePropiedad.substring(0, 1).toUpperCase()
                        + nombrePropiedad.substring(1);
                Method metodoGetter = clase.getMethod(nombreGetter, noParamsClass);

                // Obtener el método Setter
                Class[] clasParamSetter = new Class[] { metodoGetter.getReturnType() };
                Object[] paramsSetter = new Object[] { value };
                // The setter is found by the getter's declared return type. Each settable property
                // therefore needs a public getter and a public setter whose parameter type matches
                // that return type exactly; a setter taking a supertype makes getMethod fail.
                Method metodoSetter = clase.getMethod(nombreSetter, clasParamSetter);
                metodoSetter.invoke(registro, paramsSetter);

            }
        } catch (GeneradorExportacionException ex) {
            // Errors from creating an intermediate instance keep their own message instead of
            // being replaced by ERROR_SET_PROPIEDAD.
            throw ex;
        } catch (Exception ex) {
            LogFramework.getLogger().error("Error", ex);
            // The message names the class of the object at this level and the path remaining from
            // it. Because the outer levels rethrow this exception unchanged, a nested path reports
            // the deepest object where the lookup failed.
            throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_SET_PROPIEDAD + ": "
                    + registro.getClass().getName() + "." + nombrePropiedad, ex);
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // MÉTODOS UTILIZADOS PARA ESCRIBIR ARCHIVOS DE SALIDA
    // ---------------------------------------------------------------------------------------------------

    private int calcularLongitudLinea(Collection campos, DummyIntegerBean dummy) {
        // Sums the declared lengths of all fields to get the fixed record width, and records in
        // dummy the offset and length of a field marked esContador. The offset is the running
        // total before that field is added, so for lengths 2, 6 (counter) and 10 the dummy
        // receives 2 and 6 and the method returns 18. With several counter fields, the last one
        // wins.
        int result = 0;
        for (Iterator iterator = campos.iterator(); iterator.hasNext();) {
            CampoFormatoDTO campoFormato = (CampoFormatoDTO) iterator.next();
            // Only the field's own esContador flag is checked here. escribirDatoFormato also falls
            // back to the field's domain when that flag is null.
            if (campoFormato.getEsContador() != null && campoFormato.getEsContador().booleanValue()) {
                if (dummy != null) {
                    dummy.setIntegerValue(new Integer(result));
                    dummy.setIntegerValue1(campoFormato.getLongitud());
                }
            }
            result = result + campoFormato.getLongitud().intValue();
        }
        return result;
    }

    private String controlaLongitud(int longitud, String aControlar) {
        // Forces a text to an exact width. Longer text keeps its first characters, and shorter
        // text is padded with spaces on the right, so "AB" at width 4 gives "AB  ".
        return rellenarCadena(aControlar, longitud, " ", GeneradorExportacionConstantes.ALINEACION_IZQUIERDA);
    }

    private String escribirDatoFormato(Object campo, CampoFormatoDTO campoFormato, String contador) {

        // Produces the exact output text of one field. Each setting is resolved in the same order:
        // the field's own value, then its domain from getDominioCampo, then a per-type default.
        // The formatted text is finally padded or cut to the field's longitud. A tipoDato outside
        // the five handled constants yields an empty string, which adds no width to the line.
        Boolean esContador = campoFormato.getEsContador();
        if (esContador == null && campoFormato.getDominioCampo() != null) {
            esContador = campoFormato.getDominioCampo().getEsContador();
        }
        if (esContador == null) {
            esContador = Boolean.FALSE;
        }

        Object valorCampo = campo;
        // A counter field ignores the object's property and prints the count passed in by the
        // caller. That count is the sequence number for detail lines and the number of detail rows
        // for header and total lines.
        if (esContador.booleanValue()) {
            valorCampo = contador;
        }
        // A missing value goes through a default chain: the field's valorDefecto, then the
        // domain's valorDefecto, then the type's constant. A date falls back to the current date,
        // so an empty date column prints the moment of export.
        if (valorCampo == null) {
            valorCampo = campoFormato.getValorDefecto();
        }
        if (valorCampo == null && campoFormato.getDominioCampo() != null) {
            valorCampo = campoFormato.getDominioCampo().getValorDefecto();
        }

        if (valorCampo == null) {
            if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_MONEDA_DEFAULT;
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_TEXTO_DEFAULT;
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA)) {
                valorCampo = ConverterUtil.getCurrentDate();
            }
        }

        String result = "";

        // -----------------------------------------------------------------------
        // Configurar atributos de exportacion desde el campo o el dominio del
        // mismo
        // -----------------------------------------------------------------------
        String caracterRelleno = campoFormato.getCaracterRelleno();
        // The fill character follows the same chain: field, then domain, then "0" for the integer,
        // money and date types and a space for text. An empty string counts as missing at both
        // levels.
        String alineacion = campoFormato.getAlineacion();

        // Verificar si el caracter de relleno no está proporcionado
        if ((caracterRelleno == null || caracterRelleno.equals("")) && campoFormato.getDominioCampo() != null) {
            caracterRelleno = campoFormato.getDominioCampo().getCaracterRelleno();
        }
        // Utilizar los valores por defecto para el caracter de relleno
        if (caracterRelleno == null || caracterRelleno.equals("")) {
            if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO)) {
                caracterRelleno = "0";
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO)) {
                caracterRelleno = "0";
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA)) {
                caracterRelleno = "0";
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO)) {
                caracterRelleno = " ";
            } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA)) {
                caracterRelleno = "0";
            }
        }

        // Verificar si las posiciones decimales no están proporcionadas
        Integer posicionesDecimales = campoFormato.getPosicionesDecimales();
        // Decimal places go through field, then domain, then DEFAULT_POSICIONES_DECIMALES. Only
        // the money type uses the result.
        if (posicionesDecimales == null && campoFormato.getDominioCampo() != null) {
            posicionesDecimales = campoFormato.getDominioCampo().getPosicionesDecimales();
        }
        // Verificar si las posiciones decimales aun son nulas para colocar un
        // valor por defecto
        if (posicionesDecimales == null) {
            posicionesDecimales = new Integer(GeneradorExportacionConstantes.DEFAULT_POSICIONES_DECIMALES);
        }

        // Verificar si el separador decimal no está configurado
        String separadorDecimales = campoFormato.getSeparadorDecimales();
        // Verificar si el separador decimal no está siendo utilizado y se debe
        // colocar el valor por defecto del dominio
        if (separadorDecimales == null && campoFormato.getPosicionesDecimales() != null
                && campoFormato.getDominioCampo() != null) {
            // The domain separator is consulted only when the field itself sets
            // posicionesDecimales. A field that leaves both unset takes
            // DEFAULT_SEPARADOR_DECIMALES directly.
            separadorDecimales = campoFormato.getDominioCampo().getSeparadorDecimales();
        }
        if (separadorDecimales == null) {
            separadorDecimales = GeneradorExportacionConstantes.DEFAULT_SEPARADOR_DECIMALES;
        }

        // Verificar si el patrón de fecha no está especificado
        String patron = campoFormato.getPatron();
        // The date pattern falls back to the domain only when the field's pattern is null. An
        // empty pattern at field level is kept and later replaced by yyyyMMdd.
        if (patron == null && campoFormato.getDominioCampo() != null) {
            patron = campoFormato.getDominioCampo().getPatron();
        }

        // -----------------------------------------------------------------------
        // Formatear el valor del campo
        // -----------------------------------------------------------------------
        if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO)) {
            // Whole numbers are written with toString and then padded, so a right-aligned 42 at
            // width 6 with fill "0" becomes "000042". A negative value keeps its sign ahead of the
            // digits but after the fill, giving "000-42" for -42.
            result = rellenarCadena(valorCampo.toString(), campoFormato.getLongitud(), caracterRelleno, alineacion);

        } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO)) {
            result = rellenarCadena(valorCampo.toString(), campoFormato.getLongitud(), caracterRelleno, alineacion);

        } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA)) {
            // -----------------------------------------------------------------------------------------------
            // configurar el formato numérico
            // -----------------------------------------------------------------------------------------------
            // Crear la cadena que debe estar en el formato
            String cadenaFormato = "0";
            // Builds the DecimalFormat pattern: "0", then, when decimals are wanted, "." and one
            // "0" per place. Two places give "0.00", and zero places give "0", which prints no
            // decimal point.
            int posDec = posicionesDecimales.intValue();
            for (int i = 0; i < posDec; i++) {
                if (cadenaFormato.equals("0")) {
                    cadenaFormato = cadenaFormato + ".";
                }
                cadenaFormato = cadenaFormato + "0";
            }
            // Recuperar el campo formateado
            if (valorCampo instanceof Float || valorCampo instanceof Double || valorCampo instanceof BigDecimal) {
                // Only Float, Double and BigDecimal values are rounded to the pattern, using
                // DecimalFormat's default half-even rounding. Integer, Long or String values are
                // written through toString with whatever decimals they already carry.
                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                decimalFormatSymbols.setDecimalSeparator('.');
                // The pattern has no grouping, so this symbol adds nothing. The '.' decimal symbol
                // keeps the intermediate text independent of the default locale before the
                // configured separator is applied.
                decimalFormatSymbols.setGroupingSeparator('\0');
                DecimalFormat numberFormat = new DecimalFormat(cadenaFormato, decimalFormatSymbols);
                result = numberFormat.format(valorCampo);
            } else {
                result = valorCampo.toString();
            }

            // Verificar si el separador decimal no es punto el que se coloca
            // por defecto
            if (!separadorDecimales.equals(".")) {
                // Buscar la posicion del punto
                int posicionpunto = result.lastIndexOf('.');
                // Separar los numeros enteros de los decimales
                if (posicionpunto != -1) {
                    // Only the last "." is swapped for the configured separator. Example: 12.5
                    // with 2 places, separator ",", width 8, fill "0" and right alignment gives
                    // "12.50", then "12,50", then "00012,50". An empty separator removes the
                    // point, giving the implied-decimal form "1250" that formatearFlotante reads
                    // back.
                    result = result.substring(0, posicionpunto) + separadorDecimales
                            + result.substring(posicionpunto + 1);
                }
            }

            result = rellenarCadena(result, campoFormato.getLongitud(), caracterRelleno, alineacion);

        } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO)) {
            // Text values are written through toString, so any object type is accepted. Text
            // longer than the field is cut to its first longitud characters whatever the
            // alignment.
            String paso = valorCampo.toString();

            result = rellenarCadena(paso, campoFormato.getLongitud(), caracterRelleno, alineacion);

        } else if (campoFormato.getTipoDato().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA)) {
            // Se configura el patron definido en el formato del campo

            if (patron == null || patron.equals("")) {
                LogFramework.getLogger().info("campo " + campoFormato.getNombreCampo() + " no tiene patron definido");
                // A missing pattern is logged at info level and replaced by yyyyMMdd for this call
                // only.
                patron = "yyyyMMdd";
            }
            SimpleDateFormat fechaFormato = new SimpleDateFormat(patron);

            // A value that is not a java.util.Date, such as a text default from the configuration,
            // is written as given rather than reformatted. The java.sql date types are subclasses
            // of java.util.Date, so they are formatted.
            if (valorCampo instanceof java.util.Date) {
                result = fechaFormato.format((java.util.Date) valorCampo);
            } else {
                result = valorCampo.toString();
            }
            result = rellenarCadena(result, campoFormato.getLongitud(), caracterRelleno, alineacion);

        }

        return result;

    }

    private String escribirDatoFormato(Object campo, ParametroFormatoDTO parametroFormato, String contador) {

        // Formats a parameter value as plain text without padding or width limits, for storage in
        // ParametroEnvioDTO. Dates always use yyyy-MM-dd regardless of any pattern.
        SimpleDateFormat fechaFormato = new SimpleDateFormat("yyyy-MM-dd");
        Object valorCampo = campo;
        if (valorCampo == null) {
            valorCampo = parametroFormato.getValorDefecto();
        }

        // Same default chain as for fields but without a domain level: the parameter's
        // valorDefecto, then the type constant, then the current date for dates.
        if (valorCampo == null) {
            if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
            } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_ENTERO_DEFAULT;
            } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_MONEDA_DEFAULT;
            } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO)) {
                valorCampo = GeneradorExportacionConstantes.VALOR_TEXTO_DEFAULT;
            } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA)) {
                valorCampo = ConverterUtil.getCurrentDate();
            }
        }

        String result = "";

        // -----------------------------------------------------------------------
        // Formatear el valor del parámetro
        // -----------------------------------------------------------------------
        if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO)) {
            result = valorCampo.toString();

        } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_ENTERO_LARGO)) {
            result = valorCampo.toString();

        } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_MONEDA)) {
            result = valorCampo.toString();

        } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_TEXTO)) {
            result = valorCampo.toString();

        } else if (parametroFormato.getTipoParametro().equals(GeneradorExportacionConstantes.TIPO_DATO_FECHA)) {
            // The cast requires a java.util.Date. Any other value, such as a date given as text,
            // throws ClassCastException, which inicializarEnvio catches before storing the
            // parameter's default instead.
            result = fechaFormato.format((java.util.Date) valorCampo);
        }

        // An unknown tipoParametro returns an empty string rather than null, so the caller's
        // fallback to valorDefecto does not apply in that case.
        return result;

    }

    private void escribirEstructura(Object registro, Collection campos, String separadorCampos,
            PrintStream printStream, EnvioDTO envio, long conteoRegistros) {
        // Prints one record's fields in order, each formatted by escribirDatoFormato, with
        // separadorCampos between fields but not after the last. A null or empty separator gives a
        // fixed-width line. No line break is written, so callers add println themselves.
        String salidaCampo;
        Iterator iteratorCampos = campos.iterator();
        int contadorCampos = 0;
        while (iteratorCampos.hasNext()) {
            contadorCampos++;
            CampoFormatoDTO campoFormato = (CampoFormatoDTO) iteratorCampos.next();

            Object valorCampo = null;
            // Fields without a property name get a null value and print their default, so a layout
            // can include constant or filler columns.
            if (campoFormato.getNombrePropiedad() != null && !campoFormato.getNombrePropiedad().equals("")) {
                valorCampo = obtenerValorPropiedad(registro, campoFormato.getNombrePropiedad());
            }

            salidaCampo = escribirDatoFormato(valorCampo, campoFormato, "" + conteoRegistros)
                    + ((contadorCampos < campos.size()) && !StringUtils.isEmpty(separadorCampos)
                            ? separadorCampos
                            : "");
            printStream.print(salidaCampo);
        }
    }

    // Construye la línea completa en memoria para poder encriptarla antes de escribirla
    private String construirLineaArchivo(Object registro, Collection campos, String separadorCampos, EnvioDTO envio, long conteoRegistros) {
        String salidaCampo;
        Iterator iteratorCampos = campos.iterator();
        int contadorCampos = 0;
        String cadenaRetorno = "";
        while (iteratorCampos.hasNext()) {
            contadorCampos++;
            CampoFormatoDTO campoFormato = (CampoFormatoDTO) iteratorCampos.next();
            
            Object valorCampo = null;
            if (campoFormato.getNombrePropiedad() != null && !campoFormato.getNombrePropiedad().equals("")) {
                valorCampo = obtenerValorPropiedad(registro, campoFormato.getNombrePropiedad());                                
            }
            
            // The separator rule matches escribirEstructura, so the plain and encrypted writers
            // produce the same characters before encryption; both methods must change together.
            salidaCampo = escribirDatoFormato(valorCampo, campoFormato, "" + conteoRegistros) + ((contadorCampos < campos.size()) && !StringUtils.isEmpty(separadorCampos) ? separadorCampos : "");            
            cadenaRetorno += salidaCampo;
        }        
        return cadenaRetorno;
    }

    // ---------------------------------------------------------------------------------------------------
    // MÉTODOS PÚBLICOS ENCONTRATOS EN LA INTERFAZ
    // ---------------------------------------------------------------------------------------------------
    @Override
    public InfoFormatoEST findFormatoEstado(FormatoID formatoId) throws GeneradorExportacionException {

        // Returns null rather than throwing when no format has this id.
        // transCrearActualizarFormato relies on that null to choose between creating and updating.
        FormatoDTO formato = getManejoArchivoPersistencia().findFormatoById(formatoId);
        if (formato == null)
            return null;

        Collection<CampoFormatoDTO> campos = getManejoArchivoPersistencia().findCamposArchivoByFormato(formato);

        InfoFormatoEST result = new InfoFormatoEST();
        result.setFormato(formato);
        result.setCampos(campos);

        return result;
    }

    @Override
    public FormatoID findFormatoIDXml() throws GeneradorExportacionException {
        // The id comes from GeneradorExportacionUtil without any database lookup.
        return GeneradorExportacionUtil.getFormatoIDComodin();
    }

    public ManejoArchivoP getManejoArchivoPersistencia() {
        return manejoArchivoPersistencia;
    }

    @Override
    public Long transImportarDatosTresNiveles(Document especificacionFormato, File archivo, String numeroEntrega, StringBuilder extraInfo) throws GeneradorExportacionException, SQLException {
        
        // Runs a migration described by an XML specification over the persistence layer's current
        // internal connection. The finally block closes that connection whatever the outcome.
        Connection conexion = null;

        try {

            FormatoDTO formato = new FormatoDTO();

            conexion = manejoArchivoPersistencia.obtenerActualConexionInterna();
            Long secuencialCabecera = null;

            // The file is checked before MigracionProceso2 is created. The message combines this
            // class name with the migrarInformacionExcepcion text.
            if (!archivo.exists() || formato == null) {
                throw new GeneradorExportacionException(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExcepcion"));
            } else {                
            
                MigracionProceso2 migracionProceso = new MigracionProceso2();
                // init must precede the start call. It hands the process the file, the
                // specification, the delivery number, the persistence gestor and the open
                // connection.
                migracionProceso.init(archivo, especificacionFormato, numeroEntrega, getManejoArchivoPersistencia(), conexion);
                // extraInfo is a StringBuilder handed to the process, so whatever the process
                // appends is visible to the caller afterwards. The Long returned by
                // iniciarTresNiveles is passed back unchanged.
                secuencialCabecera = migracionProceso.iniciarTresNiveles(extraInfo);
                
                // Progress messages go to the framework logger at error level, so they appear even
                // when lower levels are filtered out.
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
                LogFramework.getLogger().error(this.getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExito"));
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
            }

            return secuencialCabecera;
        } catch (GeneradorExportacionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new GeneradorExportacionException (ex);           
        } catch (Error ex) {
            // Errors such as OutOfMemoryError or a linkage failure inside the migration are
            // wrapped too, so callers see a GeneradorExportacionException for them as well.
            throw new GeneradorExportacionException (ex);                       
        }
        finally {
            // A failure in close is not caught and leaves as the declared SQLException. Because it
            // is thrown from finally, it takes the place of any exception already leaving the try
            // block.
            if (conexion != null) {
                conexion.close();
            }
            LogFramework.getLogger().error("Cerrendo log");
        }
    }

    @Override
    public Long importarDatos (Document especificacionFormato, File archivo, String numeroEntrega, String extraInfo) throws GeneradorExportacionException {
        Connection conexion = null;
        
        try {
            FormatoDTO formato = new FormatoDTO();
            
            conexion = manejoArchivoPersistencia.obtenerActualConexionInterna();
                        
            LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
            LogFramework.getLogger().error(getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionInicio"));
            LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");

            Long secuencialCabecera = null;

            if (!archivo.exists() || formato == null) {
                throw new GeneradorExportacionException(getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExcepcion"));
            } else {

                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
                LogFramework.getLogger().error(getClass().getName() + ":.migrarInformacion:.Par\u00ef\u00bf\u00bdmetros recibidos: ");
                LogFramework.getLogger().error(getClass().getName() + ":.migrarInformacion:.Archivo: " + archivo.getAbsolutePath());
                LogFramework.getLogger().error(getClass().getName() + ":.migrarInformacion:.N\u00ef\u00bf\u00bd de entrega: " + numeroEntrega);
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
                       
                MigracionProceso2 migracionProceso = new MigracionProceso2();
                migracionProceso.init(archivo, especificacionFormato, numeroEntrega, getManejoArchivoPersistencia(), conexion);
                secuencialCabecera = migracionProceso.iniciar();
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
                LogFramework.getLogger().error(getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExito"));
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");

            }

            return secuencialCabecera;

        } catch (GeneradorExportacionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        } finally {
            // Here a close failure is wrapped as GeneradorExportacionException. Since it is thrown
            // from finally, it takes the place of any exception or return value from the try
            // block.
            if (conexion != null) {
                try {
                    conexion.close();
                } catch (SQLException e) {
                    throw new GeneradorExportacionException (e);
                }
            }
            LogFramework.getLogger().error("Cerrendo log");
        }
    }

    @Override
    public Long importarDatos(Document especificacionFormato, File archivo, String numeroEntrega, String conexionDriver, String conexionUrl, String conexionUsuario, String conexionPassword) throws GeneradorExportacionException {
        // Opens a dedicated connection from explicit driver, URL, user and password instead of
        // using the persistence layer's current one. The FormatoDTO only carries those four
        // settings into establecerConexion.
        Connection conexion = null;

        try {
            FormatoDTO formato = new FormatoDTO();
            
            formato.setConexionDriver(conexionDriver);
            formato.setConexionUrl(conexionUrl);
            formato.setConexionUsuario(conexionUsuario);
            formato.setConexionPassword(conexionPassword);

            conexion = getManejoArchivoPersistencia().establecerConexion(formato);

            LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
            LogFramework.getLogger().error(getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionInicio"));
            LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");

            Long secuencialCabecera = null;

            if (!archivo.exists() || formato == null) {
                throw new GeneradorExportacionException(getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExcepcion"));
            } else {
                
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
                LogFramework.getLogger().error(getClass().getName() + ":.migrarInformacion:.Par\u00ef\u00bf\u00bdmetros recibidos: ");
                LogFramework.getLogger().error(getClass().getName() + ":.migrarInformacion:.Archivo: " + archivo.getAbsolutePath());
                LogFramework.getLogger().error(getClass().getName() + ":.migrarInformacion:.N\u00ef\u00bf\u00bd de entrega: " + numeroEntrega);
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");

                MigracionProceso2 migracionProceso = new MigracionProceso2();
                migracionProceso.init(archivo, especificacionFormato, numeroEntrega, getManejoArchivoPersistencia(), conexion);
                secuencialCabecera = migracionProceso.iniciar();

                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");
                LogFramework.getLogger().error(getClass().getName() + GeneradorExportacionMessages.getString("migrarInformacionExito"));
                LogFramework.getLogger().error("----------------------------------------------------------------------------------------------------------------------------");

            }

            return secuencialCabecera;

        } catch (GeneradorExportacionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        } finally {
            LogFramework.getLogger().error("Cerrendo log");
            if (conexion != null) {
                try {
                    // Closing is skipped when the connection already reports closed. Close
                    // failures are logged rather than thrown, so they never replace the method's
                    // result or exception.
                    if (!conexion.isClosed()) {
                        conexion.close();
                    }
                } catch (SQLException e) {
                    LogFramework.getLogger().error("Error", e);
                }
            }
        }
    }

    public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener listener, File file, String usuario) throws GeneradorExportacionException {
        // Wraps the single listener in a one-element array so all overloads share the array-based
        // path.
        ImportacionListener[] listeners = new ImportacionListener[1];
        listeners[0] = listener;
        return this.importarDatos(recepcion, especificacionFormato, listeners, file, usuario);
    }

    public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener listener, InputStream inputStream, String usuario) throws GeneradorExportacionException {
        ImportacionListener[] listeners = new ImportacionListener[1];
        listeners[0] = listener;
        return this.importarDatos(recepcion, especificacionFormato, listeners, inputStream, usuario);
    }    
    
    public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener[] listeners, File file, String usuario) throws GeneradorExportacionException {
        InputStream inputStream = null;
        try {
            // The stream is opened here and closed in finally after the import, with close
            // failures ignored. The file's path string is passed as fileName, which marks the
            // reception as file-based and records it as archivoOrigen.
            inputStream = new FileInputStream(file);
            return this.importarDatos(recepcion, especificacionFormato, listeners, inputStream, usuario, file.toString(), null);
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public InfoRecepcionEST importarDatos(RecepcionID recepcion, Document especificacionFormato, ImportacionListener[] listeners, InputStream inputStream, String usuario) throws GeneradorExportacionException
    {
        // Without a file name, the reception is recorded with the input-stream type and no origin
        // file, and the duration log shows the name as null.
        return this.importarDatos(recepcion, especificacionFormato, listeners, inputStream, usuario, null, null);
    }

    private InfoRecepcionEST importarDatos(RecepcionID recepcionId, Document especificacionFormato, ImportacionListener[] listeners, InputStream inputStream, String usuario, String fileName, Map<String, String> variables) throws GeneradorExportacionException {
        // Start time for the duration logged in finally, which runs on success and failure alike.
        long tiempoInicio = System.currentTimeMillis();
        try {
            // Checks the reception, loads the layout from the database or the XML specification,
            // and splits the input into raw records. It then converts the first record to the
            // header object, the middle ones to detail objects and the last one to the totals
            // object, and finally stores the reception state and every raw record. The result
            // holds the raw records, the converted objects and the accumulated error text.
            InfoRecepcionEST result = new InfoRecepcionEST();
            result.setDetallesRecepcion(new ArrayList<DetalleRecepcionDTO>());
            result.setObjetosDetalle(new ArrayList());

            // Obtener la recepción
            RecepcionDTO recepcion = manejoArchivoPersistencia.findRecepcionById(recepcionId);
            // A missing reception, or one not in REGISTRADO state, stops the import before any
            // input is read.
            if (recepcion == null) {
                throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_NO_EXISTE_RECEPCION);
            }

            // Verificar que el estado de la recpción es el adecuado
            if (!recepcion.getEstadoRecepcion().equals(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_REGISTRADO)) {
                throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_ESTADO_RECEPCION_NO_VALIDO);
            }
            // The reception must be attached to the result before reading, because
            // leerFilasSinSaltoLinea sets its state through result.getRecepcion() when the header
            // cannot be used.
            result.setRecepcion(recepcion);

            // Cambiar el estado de la recepción
            recepcion.setFechaInicioLectura(new Date());
            // These changes are made on the loaded object; updateRecepcion below writes them
            // together with the final state and the line count.
            recepcion.setEstadoRecepcion(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_EN_PROCESO);
            recepcion.setUsuarioModificacion(usuario);
            // fileName decides the reception type. A non-empty name marks a file and is stored as
            // archivoOrigen; anything else marks an input stream.
            if (fileName != null && !fileName.equals("")) {
                recepcion.setArchivoOrigen(fileName);
                recepcion.setTipoRecepcion(GeneradorExportacionConstantes.RECEPCION_TIPORECEPCION_FILE);
            } else {
                recepcion.setTipoRecepcion(GeneradorExportacionConstantes.RECEPCION_TIPORECEPCION_INPUTSTREAM);
            }
            // Starts as finished successfully and is downgraded to finished with errors by any
            // record not read perfectly. It is never upgraded back.
            String estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_EXITOSAMENTE;

            // Obtener los campos de la recepción
            FormatoDTO formato = null;
            Collection camposDetalle = null;
            Collection camposCabecera = null;
            Collection camposTotal = null;

            if (especificacionFormato == null) {

                // Without an XML specification, the layout comes from the database. Detail fields
                // are always loaded; header and total fields are loaded only when the format's
                // flags are true, and a null collection means that structure does not exist.
                formato = recepcion.getFormato();
                camposDetalle = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE, formato.getId());
                camposCabecera = null;
                if (formato.getTieneCabecera() != null && formato.getTieneCabecera().booleanValue()) {
                    camposCabecera = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA, formato.getId());
                }
                camposTotal = null;
                if (formato.getTieneTotal() != null && formato.getTieneTotal().booleanValue()) {
                    camposTotal = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL, formato.getId());
                }
            } else {

                // With an XML specification, procesarFormatoXML fills a new FormatoDTO and the
                // three lists. The lists are never null on this path, so a header and a total
                // record are always expected. If a list stays empty, the matching object is still
                // instantiated but no field is read into it.
                formato = new FormatoDTO();
                camposCabecera = new ArrayList<CampoFormatoDTO>();
                camposDetalle = new ArrayList<CampoFormatoDTO>();
                camposTotal = new ArrayList<CampoFormatoDTO>();

                GeneradorExportacionUtil.procesarFormatoXML(recepcion, especificacionFormato, formato, camposCabecera, camposDetalle, camposTotal);
            }

            // When incluirResumenDetalle is true, the first and last records are also converted
            // with the detail layout. They then appear among the detail objects as well as serving
            // as header and total.
            Boolean incluirResumenDetalleObj = formato.getIncluirResumenDetalle();
            boolean incluirResumenDetalle = incluirResumenDetalleObj != null && incluirResumenDetalleObj.booleanValue();

            // Leer la informacion dependiendo del valor de "getIgnorarSaltoLinea"
            if (formato.getIgnorarSaltoLinea() != null && formato.getIgnorarSaltoLinea().booleanValue()) {
                // The fixed-length reader needs all three layouts to know record widths, while the
                // line reader splits on line breaks alone.
                leerFilasSinSaltoLinea(recepcionId, inputStream, result, camposCabecera, camposDetalle, camposTotal);
            } else {
                leerFilasConSaltoLinea(recepcionId, inputStream, result);
            }

            // Convertir cada registro en los objetos correspondientes
            Iterator iteratorDatos = result.getDetallesRecepcion().iterator();
            // The first raw record, if any, is both the header source and the start of the detail
            // loop.
            DetalleRecepcionDTO registro = null;
            if (iteratorDatos.hasNext()) {
                registro = (DetalleRecepcionDTO) iteratorDatos.next();
            }
            DetalleRecepcionDTO ultimoRegistro = null;

            // Obtener el primer registro en el caso de que haya cabecera
            // Verificar si se debe importar el encabezado
            if (camposCabecera != null) {
                // A required header with no records at all aborts the import before
                // updateRecepcion is reached.
                if (registro == null) {
                    throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_ENCABEZADO);
                }

                Object objetoCabecera = instanciarObjeto(formato.getNombreClaseCabecera());
                // The record's status, class name and structure type are written onto the raw
                // record, so each stored DetalleRecepcionDTO tells which structure its line was
                // read as.
                registro.setEstadoDetalle(obtenerEstadoLecturaObjeto(registro, camposCabecera, objetoCabecera, listeners, result));

                // With NO_LEIDO, objetoCabecera stays unset in the result. Partial errors keep the
                // object but still mark the reception as finished with errors.
                if (registro.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO) {
                    result.setObjetoCabecera(objetoCabecera);
                    registro.setClaseRegistro(formato.getNombreClaseCabecera());
                    registro.setTipoRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA);
                    if (registro.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE) {
                        estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
                    }
                } else {
                    estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
                }
            }

            // Convertir los registros de detalle
            int conteoRegistros = 1;
            int conteoDetalles = 1;
            // conteoRegistros is the 1-based position of the current raw record. With 5 records
            // plus a header and a total layout, positions 1 and 5 are skipped and records 2 to 4
            // become detail objects, unless incluirResumenDetalle sends all five through.
            while (registro != null) {

                // Determinar si el objeto es primer registro en caso de haber cabecera
                boolean esPrimerRegistro = conteoRegistros == 1 && camposCabecera != null;

                // Determinar si el objeto es último registro en caso de haber fila resumen
                boolean esUltimoRegistro = (conteoRegistros == result.getDetallesRecepcion().size()) && camposTotal != null;

                try {
                    // Importar el objeto siempre y cuando no sea ni
                    // primer ni último registro
                    if (incluirResumenDetalle || (!esPrimerRegistro && !esUltimoRegistro)) {
                        // Each detail record gets a fresh instance of the format's detail class,
                        // so no state is shared between records.
                        Object objetoDetalle = instanciarObjeto(formato.getNombreClase());
                        registro.setEstadoDetalle(obtenerEstadoLecturaObjeto(registro, camposDetalle, objetoDetalle, listeners, result));

                        // Only objects read at least in part are kept, in record order. Records
                        // with status NO_LEIDO leave no placeholder, so the indexes of
                        // objetosDetalle and of the raw records can differ.
                        if (registro.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO) {
                            result.getObjetosDetalle().add(objetoDetalle);
                            registro.setClaseRegistro(formato.getNombreClase());
                            registro.setTipoRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE);
                            if (registro.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE) {
                                estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
                            }
                        } else {
                            estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
                        }

                        conteoDetalles++;
                    }

                    ultimoRegistro = registro;
                    if (iteratorDatos.hasNext()) {
                        registro = (DetalleRecepcionDTO) iteratorDatos.next();
                    } else {
                        registro = null;
                    }
                    conteoRegistros++;
                } catch (Exception ex) {
                    // Any unexpected failure in the loop aborts the whole import. No raw record
                    // has been stored yet, because storing happens after all conversions.
                    registro = null;
                    throw new GeneradorExportacionException(ex);
                }
            }

            // Obtener el último registro en el caso de que haya totales
            if (camposTotal != null) {
                // The totals object is read from the last record already passed by the loop. With
                // a single record and both header and total layouts, that one record is read first
                // as header and then as total.
                Object objetoTotal = instanciarObjeto(formato.getNombreClaseTotal());
                registro = ultimoRegistro;
                if (registro == null) {
                    throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_TOTAL);
                }
                // The totals read overwrites the status, class and type that the record may have
                // received in the detail loop.
                registro.setEstadoDetalle(obtenerEstadoLecturaObjeto(registro, camposTotal, objetoTotal, listeners, result));
                if (registro.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO) {
                    result.setObjetoTotales(objetoTotal);
                    registro.setClaseRegistro(formato.getNombreClaseTotal());
                    registro.setTipoRegistro(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL);
                    if (registro.getEstadoDetalle().intValue() != GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_LEIDO_CORRECTAMENTE) {
                        estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
                    }
                } else {
                    estadoRecepcion = GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR;
                }
            }

            // Actualizar el estado de la recepción
            recepcion.setEstadoRecepcion(estadoRecepcion);
            recepcion.setFechaFinLectura(new Date());
            recepcion.setFechaModificacion(new Date());
            // numeroLineasLeidas counts every raw record, header and total lines included, not
            // only detail objects.
            recepcion.setNumeroLineasLeidas(new Integer(result.getDetallesRecepcion().size()));
            // The reception is updated before the raw records are inserted, so it already carries
            // its final state if a later insert fails.
            manejoArchivoPersistencia.updateRecepcion(recepcion);
            // Guardar el registro en la base de datos
            iteratorDatos = result.getDetallesRecepcion().iterator();
            while (iteratorDatos.hasNext()) {
                registro = (DetalleRecepcionDTO) iteratorDatos.next();
                manejoArchivoPersistencia.createDetalleRecepcion(registro);
                // limpiarCachePersistencia runs after every inserted record and once more after
                // the loop, even when there are no records.
                manejoArchivoPersistencia.limpiarCachePersistencia();
            }

            manejoArchivoPersistencia.limpiarCachePersistencia();
            return result;

        } catch (Exception ex) {
            // Every failure, the module's own exceptions included, is wrapped again, so callers
            // receive a GeneradorExportacionException whose cause is the original exception.
            throw new GeneradorExportacionException(ex);
        } finally {
            long tiempoFin = System.currentTimeMillis();
            // For stream imports fileName is null, and the message shows "null".
            LogFramework.getLogger().info("La lectura del archivo " + fileName + " ha tomado " + (tiempoFin - tiempoInicio) + " ms");
        }
    }

    @Override
    public void updateDetalleRecepcion(DetalleRecepcionDTO registro) throws GeneradorExportacionException {
        // Writes one raw record back and clears the persistence cache, the same pattern the import
        // follows after each insert.
        manejoArchivoPersistencia.updateDetalleRecepcion(registro);
        manejoArchivoPersistencia.limpiarCachePersistencia();        
    }

    @Override
    public void finalizarRecepcion(RecepcionDTO recepcionDTO) throws GeneradorExportacionException {
        // Deletes the reception's migrated detail records through
        // eliminarDetallesRecepcionMigrados, then clears the persistence cache.
        manejoArchivoPersistencia.eliminarDetallesRecepcionMigrados(recepcionDTO);
        manejoArchivoPersistencia.limpiarCachePersistencia();
    }

    @Override
    public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener listener, File file, String usuario) throws GeneradorExportacionException {
        ImportacionListener[] listeners = new ImportacionListener[1];
        listeners[0] = listener;
        return this.importarDatos(recepcion, listeners, file, usuario);
    }

    @Override
    public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener listener, InputStream inputStream, String usuario)
            throws GeneradorExportacionException {
        ImportacionListener[] listeners = new ImportacionListener[1];
        listeners[0] = listener;
        return this.importarDatos(recepcion, listeners, inputStream, usuario);
    }

    @Override
    public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener[] listeners, File file, String usuario) throws GeneradorExportacionException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // Passing null as the specification makes the import read the layout of the
            // reception's own format from the database.
            return this.importarDatos(recepcion, null, listeners, inputStream, usuario, file.toString(), null);
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    @Override
    public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener[] listeners, File file, String usuario, Map<String, String> variables) throws GeneradorExportacionException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The variables map is forwarded to the shared import method together with the file
            // path.
            return this.importarDatos(recepcion, null, listeners, inputStream, usuario, file.toString(), variables);
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }    

    @Override
    public InfoRecepcionEST importarDatos(RecepcionID recepcion, ImportacionListener[] listeners, InputStream inputStream, String usuario)
            throws GeneradorExportacionException {
        return this.importarDatos(recepcion, null, listeners, inputStream, usuario, null, null);
    }

    public EnvioDTO inicializarEnvio(FormatoID formatoId, Map parametros, String usuario) throws GeneradorExportacionException {
        try {
            // The envío is created and persisted first. Each parameter is then checked against the
            // format's declared parameters and stored as a ParametroEnvioDTO. An unknown name
            // throws after createEnvio and any earlier createParametroEnvio calls have already
            // run.
            EnvioDTO envio = inicializarEnvio(formatoId, usuario);

            FormatoDTO formato = envio.getFormato();
            Collection parametrosFormato = manejoArchivoPersistencia.findParametrosByFormato(formato);

            // Procesar cada uno de los parámetros y almacenarlos en la
            // persistencia
            Iterator entries = parametros.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String nombreParametro = (String) entry.getKey();
                Object valor = entry.getValue();

                // Verificar si el parámetro es válido
                ParametroFormatoDTO parametroFormato = null;
                Iterator iParametros = parametrosFormato.iterator();
                // Linear search by codigoParametro, comparing names case-sensitively with equals;
                // the first match wins.
                while (parametroFormato == null && iParametros.hasNext()) {
                    ParametroFormatoDTO parametroFormato1 = (ParametroFormatoDTO) iParametros.next();
                    if (parametroFormato1.getId().getCodigoParametro().equals(nombreParametro)) {
                        parametroFormato = parametroFormato1;
                    }
                }
                if (parametroFormato == null) {
                    throw new GeneradorExportacionException("Par\u00ef\u00bf\u00bdmetro no v\u00ef\u00bf\u00bdlido");
                }

                // Verificar si el tipo de datos del parámetro es válido
                String valorString = null;
                // A value that cannot be formatted for its declared type, such as text for a date
                // parameter, is not an error. The exception is swallowed, and the parameter's
                // default is stored instead.
                try {
                    valorString = escribirDatoFormato(valor, parametroFormato, "");
                } catch (Exception ex) {
                }
                // valorString is null only when formatting threw. An empty string from an unknown
                // type is stored as is.
                if (valorString == null) {
                    valorString = parametroFormato.getValorDefecto();
                }

                // Colocar el parámetro en la persistencia
                ParametroEnvioDTO parametroEnvio = new ParametroEnvioDTO();
                // The parameter key copies the envío's company, envío, format and system codes, so
                // each stored parameter belongs to exactly one envío.
                parametroEnvio.getId().setCodigoCompania(envio.getId().getCodigoCompania());
                parametroEnvio.getId().setCodigoEnvio(envio.getId().getCodigoEnvio());
                parametroEnvio.getId().setCodigoFormato(envio.getId().getCodigoFormato());
                parametroEnvio.getId().setCodigoParametro(nombreParametro);
                parametroEnvio.getId().setCodigoSistema(envio.getId().getCodigoSistema());
                parametroEnvio.setValorParametro(valorString);
                manejoArchivoPersistencia.createParametroEnvio(parametroEnvio);
            }

            return envio;
        } catch (GeneradorExportacionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
    }

    @Override
    public EnvioDTO inicializarEnvio(FormatoID formatoId, String usuario) throws GeneradorExportacionException {
        try {
            // Creates and persists a new envío in REGISTRADO state for the given format, with a
            // code built from the current Julian date and a database sequence.
            EnvioDTO envio = new EnvioDTO();
            envio.getId().setCodigoCompania(formatoId.getCodigoCompania());
            envio.getId().setCodigoSistema(formatoId.getCodigoSistema());

            // Asignar el código de envío a partir de la fecha juliana y la secuencia
            JulianDay julianDay = new JulianDay(ConverterUtil.getCurrentDate());
            String fechaJuliana = julianDay.getGregorianToJulian();
            Long secuencia = sequenceDataBase.getSequenceValue(FrameworkMessages.getString("ec.com.smx.framework.database.schema.name"), FrameworkMessages.getString("framework.generacion.exportacion.envio.sequence"));
            // The code is the Julian date text followed directly by the sequence digits, with no
            // padding: a date text "123" and sequence 45 give 12345. The digit count therefore
            // grows with the sequence. Long.valueOf fails once the text exceeds the range of long,
            // and that failure is wrapped below.
            String codigoEnvio = fechaJuliana + String.valueOf(secuencia);
            envio.getId().setCodigoEnvio(Long.valueOf(codigoEnvio));
            envio.getId().setCodigoFormato(formatoId.getCodigoFormato());
            envio.setFechaRegistro(GeneradorExportacionUtil.getCurrentDate());
            // The format is fetched by the same id and stored on the envío. The export methods
            // taking an EnvioID later read the layout through envio.getFormato().
            FormatoDTO formato = (FormatoDTO) manejoArchivoPersistencia.findObjectById(FormatoDTO.class, formatoId);
            envio.setFormato(formato);
            envio.setUsuarioRegistro(usuario);
            envio.setEstadoEnvio(GeneradorExportacionConstantes.ENVIO_ESTADO_REGISTRADO);

            manejoArchivoPersistencia.createEnvio(envio);
            return envio;
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
    }

    @Override
    public RecepcionDTO inicializarRecepcion(FormatoID formatoId, String usuario) throws GeneradorExportacionException {
        try {
            // Mirror of inicializarEnvio for imports. It uses the reception sequence for the code
            // and sets the REGISTRADO state that importarDatos requires before reading any input.
            RecepcionDTO recepcion = new RecepcionDTO();
            recepcion.getId().setCodigoCompania(formatoId.getCodigoCompania());
            recepcion.getId().setCodigoSistema(formatoId.getCodigoSistema());

            // Asignar el código de recepción a partir de la fecha juliana y la secuencia
            JulianDay julianDay = new JulianDay(ConverterUtil.getCurrentDate());
            String fechaJuliana = julianDay.getGregorianToJulian();
            Long secuencia = sequenceDataBase.getSequenceValue(FrameworkMessages.getString("ec.com.smx.framework.database.schema.name"), FrameworkMessages.getString("framework.generacion.exportacion.recepcion.sequence"));
            String codigoRecepcion = fechaJuliana + String.valueOf(secuencia);
            recepcion.getId().setCodigoRecepcion(Long.valueOf(codigoRecepcion));
            recepcion.getId().setCodigoFormato(formatoId.getCodigoFormato());
            recepcion.setFechaRegistro(GeneradorExportacionUtil.getCurrentDate());
            FormatoDTO formato = (FormatoDTO) manejoArchivoPersistencia.findObjectById(FormatoDTO.class, formatoId);
            recepcion.setFormato(formato);
            recepcion.setUsuarioRegistro(usuario);
            recepcion.setEstadoRecepcion(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_REGISTRADO);

            manejoArchivoPersistencia.createRecepcion(recepcion);
            return recepcion;
        } catch (Exception ex) {
            // Unlike inicializarEnvio, failures are logged here before being wrapped.
            LogFramework.getLogger().error("Error", ex);
            throw new GeneradorExportacionException(ex);
        }
    }

    private DetalleRecepcionDTO leerDetalleInicial(RecepcionID recepcionId, int orden, String linea) {
        // Builds the raw record for one line. Its key copies the reception's four id parts and
        // adds the 1-based line number as codigoDetalle, and its status starts as NO_LEIDO until a
        // layout is applied.
        DetalleRecepcionDTO result = new DetalleRecepcionDTO();
        result.getId().setCodigoCompania(recepcionId.getCodigoCompania());
        result.getId().setCodigoDetalle(new Integer(orden));
        result.getId().setCodigoFormato(recepcionId.getCodigoFormato());
        result.getId().setCodigoRecepcion(recepcionId.getCodigoRecepcion());
        result.getId().setCodigoSistema(recepcionId.getCodigoSistema());
        result.setContenidoRegistro(linea);
        result.setEstadoDetalle(new Integer(GeneradorExportacionConstantes.DETALLERECEPCION_ESTADODETALLE_NO_LEIDO));
        return result;
    }

    private void leerFilasConSaltoLinea(RecepcionID recepcionId, InputStream inputStream, InfoRecepcionEST result)
            throws GeneradorExportacionException {
        try {
            // Reads the stream one byte at a time and cuts records at every CR (13) or LF (10).
            // Each byte becomes one char with the same value, 0 to 255, so a character encoded in
            // several bytes occupies several positions and shifts every later fixed-width field.
            StringBuffer linea = new StringBuffer();
            int caracter = 0;
            int numeroRegistro = 1;
            String lineaString = "";
            while ((caracter = inputStream.read()) != -1) {
                // Agregar el caracter leído a la línea si no es un salto de línea
                if (caracter != 13 && caracter != 10) {
                    linea.append((char) caracter);
                } else {
                    // Agregar la línea al detalle
                    lineaString = linea.toString();
                    // Empty lines are dropped, so a CRLF pair or blank lines produce no records
                    // and numbering stays consecutive: "A\r\n\r\nB" gives record 1 "A" and record
                    // 2 "B".
                    if (!lineaString.equals("")) {
                        // Agregar la línea al resultado
                        result.getDetallesRecepcion().add(leerDetalleInicial(recepcionId, numeroRegistro, lineaString));
                        // The buffer is replaced only after a record is taken; after an empty line
                        // it is already empty, so nothing needs resetting.
                        linea = new StringBuffer();
                        numeroRegistro++;
                    }
                }
            }

            // Procesar la línea final
            lineaString = linea.toString();
            // The last line needs no trailing line break; whatever remains in the buffer at end of
            // stream becomes the final record.
            if (!lineaString.equals("")) {
                result.getDetallesRecepcion().add(leerDetalleInicial(recepcionId, numeroRegistro, lineaString));
                numeroRegistro++;
            }

        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }

    }

    private void leerFilasSinSaltoLinea(RecepcionID recepcionId, InputStream inputStream, InfoRecepcionEST result,
            Collection camposCabecera, Collection camposDetalle, Collection camposTotal) throws GeneradorExportacionException {

        // Reads a stream without line breaks using the layouts' total widths: one header of fixed
        // width, then as many detail records as the header's counter field states, then one total
        // record if a total layout exists. Short reads are collected in mensajeError and do not
        // stop the read.
        String mensajeError = null;
        try {
            // Verificar que exista una estructura de cabecera
            // en caso de que la cabecera sea requerida
            if (camposCabecera == null) {
                // A header layout is mandatory here, because the number of detail records is taken
                // from it.
                result.getRecepcion().setEstadoRecepcion(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR);
                throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_CABECERA_REQUERIDA_NO_SALTO_LINEA);
            }

            // calcular la longitud del encabezado, detalles
            // y totales. Obtener la posición y longitud
            // del número de detalles en la línea de encabezado
            DummyIntegerBean dummy = new DummyIntegerBean();
            // The -1 values mean no counter field was found; calcularLongitudLinea overwrites both
            // only when a header field has esContador set.
            dummy.setIntegerValue(new Integer(-1));
            dummy.setIntegerValue1(new Integer(-1));
            LogFramework.getLogger().error("Inicia Lectura sin Saltos de Linea");
            int longitudCabecera = calcularLongitudLinea(camposCabecera, dummy);
            int longitudDetalle = calcularLongitudLinea(camposDetalle, null);
            int longitudTotal = 0;
            if (camposTotal != null) {
                longitudTotal = calcularLongitudLinea(camposTotal, null);
            }
            // Offset and length locate the digits of the detail count inside the header line.
            int offsetNumeroDetalles = dummy.getIntegerValue().intValue();
            int longitudNumeroDetalles = dummy.getIntegerValue1().intValue();

            // Leer el encabezado
            LogFramework.getLogger().error("Leyendo encabezado ...");
            StringBuffer linea = new StringBuffer();
            int caracter = 0;
            int numeroRegistro = 1;
            String lineaString = "";
            for (int i = 0; i < longitudCabecera; i++) {
                // Leer caracter
                caracter = inputStream.read();
                // At end of stream the loop keeps calling read, which keeps returning -1, and adds
                // one message per missing character. The header record is still added with the
                // characters actually read.
                if (caracter == -1) {
                    // Detectar error
                    if (mensajeError == null)
                        mensajeError = "";
                    mensajeError += "\nL\u00ef\u00bf\u00bdnea " + numeroRegistro + ": Solo se pudieron leer " + i
                            + " de " + longitudCabecera + " caracteres requeridos en el encabezado";
                } else {
                    linea.append((char) caracter);
                }
            }
            // Agregar la línea al resultado
            lineaString = linea.toString();
            result.getDetallesRecepcion().add(leerDetalleInicial(recepcionId, numeroRegistro, lineaString));
            numeroRegistro++;

            // Obtener el número de detalles de la línea
            int numeroDetalles = 0;
            // Without a counter field the count stays 0, so no detail records are read and any
            // total record is taken from the bytes right after the header.
            if (offsetNumeroDetalles != -1 && longitudNumeroDetalles != -1) {
                try {
                    LogFramework.getLogger().info("La linea es: " + lineaString);
                    LogFramework.getLogger().info("El offsetNumeroDetalles es: " + offsetNumeroDetalles);
                    LogFramework.getLogger().info("El longitudNumeroDetalles es: " + longitudNumeroDetalles);
                    LogFramework.getLogger().info(
                            "El offsetNumeroDetalles+longitudNumeroDetalles es: " + (offsetNumeroDetalles
                                    + longitudNumeroDetalles));
                    // Example: an 18-character header with the counter at offset 2 and length 6,
                    // starting "AB000003", yields "000003" and 3 detail records. parseInt accepts
                    // leading zeros and a sign but not spaces, so a space-filled counter fails.
                    String stringNumeroRegistros = lineaString.substring(offsetNumeroDetalles, offsetNumeroDetalles
                            + longitudNumeroDetalles);
                    LogFramework.getLogger().info("El stringNumeroRegistros es: " + stringNumeroRegistros);
                    numeroDetalles = Integer.parseInt(stringNumeroRegistros, 10);
                } catch (Exception ex) {
                    // A header too short for the counter, or a non-numeric count, aborts the read
                    // with ERROR_DETERMINAR_NUMERO_DETALLES_SIN_SALTO.
                    result.getRecepcion().setEstadoRecepcion(GeneradorExportacionConstantes.RECEPCION_ESTADORECEPCION_TERMINADO_CON_ERROR);
                    throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_DETERMINAR_NUMERO_DETALLES_SIN_SALTO);
                }
            }
            LogFramework.getLogger().error("Se ha detectado la existencia de " + numeroDetalles + " detalles.");
            // Leer cada uno de los registros de detalle
            for (int fila = 0; fila < numeroDetalles; fila++) {
                // Each detail record is exactly longitudDetalle bytes. If the declared count
                // exceeds the data, the extra records are still created, short or empty.
                linea = new StringBuffer();
                for (int i = 0; i < longitudDetalle; i++) {
                    caracter = inputStream.read();
                    if (caracter == -1) {
                        // Detectar error; solo se registra si aún no hay mensaje
                        if (mensajeError == null || mensajeError.equals("")) {
                            // A header shortfall already fills mensajeError, which suppresses
                            // every detail shortfall message. After the first detail message,
                            // later missing records add nothing more.
                            mensajeError = "\nL\u00ef\u00bf\u00bdnea " + numeroRegistro + ": Solo se ha podido leer " + i
                                    + " de " + longitudDetalle + " caracteres esperados en la l\u00ef\u00bf\u00bdnea de detalle";
                        }
                    } else {
                        linea.append((char) caracter);
                    }
                }
                // Crear un registro de detalle
                lineaString = linea.toString();
                DetalleRecepcionDTO detalleRecepcion = leerDetalleInicial(recepcionId, numeroRegistro, lineaString);
                result.getDetallesRecepcion().add(detalleRecepcion);
                numeroRegistro++;
            }

            // Leer el resumen
            if (camposTotal != null) {
                // The total record is read only when a total layout exists, and any bytes left
                // after it are ignored.
                linea = new StringBuffer();
                for (int i = 0; i < longitudTotal; i++) {
                    caracter = inputStream.read();
                    if (caracter == -1) {
                        // Detectar error
                        if (mensajeError == null)
                            mensajeError = "";
                        mensajeError += "\nL\u00ef\u00bf\u00bdnea " + numeroRegistro + ": Solo se ha podido leer " + i
                                + " de " + longitudTotal + " caracteres esperados en la l\u00ef\u00bf\u00bdnea de totales";
                    } else {
                        linea.append((char) caracter);
                    }
                }
                // Agregar el registro de totales al resultado
                lineaString = linea.toString();
                result.getDetallesRecepcion().add(leerDetalleInicial(recepcionId, numeroRegistro, lineaString));
                numeroRegistro++;
            }

        } catch (GeneradorExportacionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        } finally {
            // Assigning in finally records the collected messages even when the method throws.
            // importarDatos later appends per-field conversion messages to this same text.
            result.setLogOperacion(mensajeError);
        }

    }

    private Collection obtenerDatos(EnvioID envioId, Map parametros) throws GeneradorExportacionException {
        // The records to export come from findObjetosConsulta for this envío and parameter map.
        return manejoArchivoPersistencia.findObjetosConsulta(envioId, parametros);
    }

    private String rellenarCadena(String cadena, int longitud, String caracterRelleno, String alineacion) {
        // Longer text is cut to its first longitud characters whatever the alignment. A
        // right-aligned number too wide for its column therefore loses its last digits: "123456"
        // at width 4 gives "1234".
        if (cadena.length() > longitud) {
            return cadena.substring(0, longitud);
        }

        String result = cadena;
        // Right alignment puts the fill before the text, and any other alignment puts it after.
        // "42" at width 5 with "0" gives "00042" right-aligned and "42000" otherwise.
        while (result.length() < longitud) {
            if (alineacion.equals(GeneradorExportacionConstantes.ALINEACION_DERECHA)) {
                result = caracterRelleno + result;
            } else {
                result = result + caracterRelleno;
            }
        }
        return result;
    }

    public void setManejoArchivoPersistencia(ManejoArchivoP manejoArchivoPersistencia) {
        this.manejoArchivoPersistencia = manejoArchivoPersistencia;
    }

    @Override
    public InfoFormatoEST transCrearActualizarFormato(InfoFormatoEST infoFormatoEST) throws GeneradorExportacionException {
        // Saves a format and its fields as one set. A new format is created with all given fields.
        // For an existing format, the listed attributes are copied onto the stored instance and
        // its fields are reconciled by id into deletes, updates and creates. The returned object
        // holds the stored format, with the updated stored fields followed by the newly created
        // ones.
        InfoFormatoEST infoFormatoEstAnt = findFormatoEstado(infoFormatoEST.getFormato().getId());
        ArrayList<CampoFormatoDTO> camposCrear = new ArrayList<CampoFormatoDTO>();
        ArrayList<CampoFormatoDTO> camposActualizar = new ArrayList<CampoFormatoDTO>();
        ArrayList<CampoFormatoDTO> camposEliminar = new ArrayList<CampoFormatoDTO>();

        // Si es un formato nuevo entonces serán todos los campos que se ingresen
        if (infoFormatoEstAnt == null) {
            // For a new format the fields are created exactly as given, without the id stamping
            // done in the update branch, so their ids must already carry the format's key.
            getManejoArchivoPersistencia().createFormato(infoFormatoEST.getFormato());
            camposCrear.addAll(infoFormatoEST.getCampos());
        } else {
            // Si existe el formato entonces se necesita hacer todas las validaciones

            infoFormatoEstAnt.getFormato().setCampoCabeceraEstadoLectura(infoFormatoEST.getFormato().getCampoCabeceraEstadoLectura());
            // Only the attributes copied in this block change on an existing format; every other
            // attribute keeps its stored value, whatever the caller sent.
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

            getManejoArchivoPersistencia().actualizarFormato(infoFormatoEstAnt.getFormato());
            // From here on the caller's object refers to the stored format instance, whose id is
            // used to stamp each incoming field.
            infoFormatoEST.setFormato(infoFormatoEstAnt.getFormato());
            // Every stored field starts as a delete candidate. Each match below moves it to the
            // update list, and whatever remains is deleted.
            camposEliminar.addAll(infoFormatoEstAnt.getCampos());

            // Primero se define que se va actualizar: crear o actualizar
            for (Iterator<CampoFormatoDTO> iteratorCampos = infoFormatoEST.getCampos().iterator(); iteratorCampos.hasNext();) {
                CampoFormatoDTO campoFormato = iteratorCampos.next();
                CampoFormatoDTO campoReferencia = null;

                // Overwriting the company, format and system parts of each incoming id makes the
                // match below depend only on the remaining id parts the caller set.
                campoFormato.getId().setCodigoCompania(infoFormatoEST.getFormato().getId().getCodigoCompania());
                campoFormato.getId().setCodigoFormato(infoFormatoEST.getFormato().getId().getCodigoFormato());
                campoFormato.getId().setCodigoSistema(infoFormatoEST.getFormato().getId().getCodigoSistema());

                // Realizamos la búsqueda actualizar que son los registros que están en camposEliminar
                int indiceExistente = -1;
                // Linear search over the remaining candidates. Because a matched field leaves the
                // list, a second incoming field with the same id becomes a create rather than a
                // second update.
                for (int i = 0; (indiceExistente == -1) && (i < camposEliminar.size()); i++) {
                    campoReferencia = camposEliminar.get(i);
                    if (campoReferencia.getId().equals(campoFormato.getId())) {
                        indiceExistente = i;
                    }
                }

                // Si encontró al registro entonces lo marcamos para actualizar, de lo contrario lo marcamos para crear
                if (indiceExistente > -1) {
                    campoReferencia = camposEliminar.get(indiceExistente);
                    camposEliminar.remove(campoReferencia);
                    camposActualizar.add(campoReferencia);

                    // The stored instance receives the incoming values, so the stored object, not
                    // the caller's, is written and returned.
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
                } else {
                    camposCrear.add(campoFormato);
                }
            }
        }

        // Ejecutar cada uno de las operaciones sobre los campos
        for (Iterator<CampoFormatoDTO> iteratorCampos = camposEliminar.iterator(); iteratorCampos.hasNext();) {
            // Deletes run first, then updates, then creates. The three lists are disjoint because
            // a matched stored field moves from the delete list to the update list.
            CampoFormatoDTO campo = iteratorCampos.next();
            getManejoArchivoPersistencia().deleteCampoFormato(campo);
        }

        for (Iterator<CampoFormatoDTO> iteratorCampos = camposActualizar.iterator(); iteratorCampos.hasNext();) {
            CampoFormatoDTO campo = iteratorCampos.next();
            getManejoArchivoPersistencia().updateCampoFormato(campo);
        }

        for (Iterator<CampoFormatoDTO> iteratorCampos = camposCrear.iterator(); iteratorCampos.hasNext();) {
            CampoFormatoDTO campo = iteratorCampos.next();
            getManejoArchivoPersistencia().createCampoFormato(campo);
        }

        // The caller's field collection is cleared and refilled, so it must be modifiable.
        // Afterwards it holds only updated and created fields, never the deleted ones.
        infoFormatoEST.getCampos().clear();
        infoFormatoEST.getCampos().addAll(camposActualizar);
        infoFormatoEST.getCampos().addAll(camposCrear);

        return infoFormatoEST;
    }
    
    @Override
    public void transRealizarEnvioEncriptacionJDE(Collection datos, final GeneracionExportacionListener[] listeners, EnvioID envioId, File file, String usuario) throws GeneradorExportacionException {
        // FileOutputStream truncates any existing file content. The PrintStream is closed by the
        // inner writer because cerrarAlTerminar is true, and the file stream is closed again in
        // finally with errors ignored.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(outputStream);
            this.transRealizarEnvioEncriptacionJDE(datos, listeners, envioId, printStream, true, usuario);
        }
        catch (GeneradorExportacionException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void transRealizarEnvioDatos(Collection datos, final GeneracionExportacionListener listener, EnvioID envioId, File file, String usuario) throws GeneradorExportacionException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(outputStream);
            // Same file wrapper for the plain writer; the single listener is turned into an array
            // by the PrintStream overload.
            this.transRealizarEnvioDatos(datos, listener, envioId, printStream, true, usuario);
        }
        catch (GeneradorExportacionException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void transRealizarEnvioDatos(Collection datos, final GeneracionExportacionListener listener, EnvioID envioId, PrintStream printStream, boolean cerrarAlTerminar, String usuario) throws GeneradorExportacionException {
        
        // Wraps the listener in a one-element array; a null element is skipped by every
        // notification loop.
        GeneracionExportacionListener[] listeners = new GeneracionExportacionListener[1];
        listeners[0] = listener;
        this.transRealizarEnvioDatos(datos, listeners, envioId, printStream, cerrarAlTerminar, usuario);

    }

    public void transRealizarEnvioDatos(Collection datos, final GeneracionExportacionListener[] listeners, EnvioDTO envio, FormatoDTO formato, PrintStream printStream, boolean cerrarAlTerminar, String usuario) throws GeneradorExportacionException {
        
        // Collects, in order, the objects written as detail lines, for the success and error
        // notifications.
        Collection<Object> objetosProcesados = new ArrayList<Object>();
        
        // Last element taken by the loop. It is reported to listeners on failure and supplies the
        // values of the total line.
        Object ultimoRegistro = null;
        

        try {

            // envio may be null when writing directly from a format id. It is then skipped here
            // and passed as null to listeners.
            if (envio != null) {
                envio.setFechaInicioGeneracion(GeneradorExportacionUtil.getCurrentDate());
            }

            // The detail layout is always loaded; header and total layouts only when the format's
            // flags are true, and a null collection means that structure is not written.
            Collection camposDetalle = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE, formato.getId());
            
            Collection camposCabecera = null;
            if (formato.getTieneCabecera() != null && formato.getTieneCabecera().booleanValue()) {
                camposCabecera = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA, formato.getId());
            }

            Collection camposTotal = null;
            if (formato.getTieneTotal() != null && formato.getTieneTotal().booleanValue()) {
                camposTotal = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL, formato.getId());
            }

            Iterator iteratorDatos = datos.iterator();

            Object registro = null;
            if (iteratorDatos.hasNext()) {
                registro = iteratorDatos.next();
            }

            // separadorCampos applies to every line of the file; a null or empty value produces
            // fixed-width lines.
            String separadorCampos = formato.getSeparadorCampos();

            // Verificar si se debe escribir el encabezado
            if (camposCabecera != null) {

                // With a header layout the collection must hold at least one element, since the
                // first element supplies the header's property values.
                if (registro == null) {
                    throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_ENCABEZADO);
                }

                // The header counter is the number of detail lines: the size minus the header
                // element, minus the total element if there is one. With 10 elements, a header and
                // a total, 8 detail lines are written and the header counter prints 8.
                escribirEstructura(registro, camposCabecera, separadorCampos, printStream, envio, datos.size() - 1 - (camposTotal == null ? 0 : 1));
                printStream.println();

            }

            // Escribir cada uno de los registros de detalle
            int conteoRegistros = 1;
            // conteoDetalles numbers detail lines from 1 and feeds their counter fields, while
            // conteoRegistros tracks the position in the collection to spot the first and last
            // elements.
            int conteoDetalles = 1;
            while (registro != null) {

                // Determinar si el objeto es primer registro en caso de haber cabecera
                boolean esPrimerRegistro = conteoRegistros == 1 && camposCabecera != null;

                // Determinar si el objeto es último registro en caso de haber fila resumen
                boolean esUltimoRegistro = (conteoRegistros == datos.size()) && camposTotal != null;

                try {

                    // The first element when there is a header, and the last element when there is
                    // a total, are neither written as detail lines nor reported as included. They
                    // only supply header and total values.
                    if ((!esPrimerRegistro) && (!esUltimoRegistro)) {

                        escribirEstructura(registro, camposDetalle, separadorCampos, printStream, envio, conteoDetalles);
                        printStream.println();

                        // One timestamp is taken per written line and shared by all listeners, so
                        // they all see the same inclusion time.
                        Date fechaInclusion = GeneradorExportacionUtil.getCurrentDate();
                        // Only the elements are checked for null here, so the listener array
                        // itself must be non-null once any detail line is written.
                        for (int iListener = 0; iListener < listeners.length; iListener++) {
                            if (listeners[iListener] != null) {
                                listeners[iListener].recibirNotificacionInclusionObjeto(envio, registro, fechaInclusion);
                            }
                        }

                        objetosProcesados.add(registro);

                        conteoDetalles++;
                    }

                    ultimoRegistro = registro;

                    if (iteratorDatos.hasNext()) {
                        registro = iteratorDatos.next();
                    } else {
                        registro = null;
                    }
                    conteoRegistros++;
                } catch (Exception ex) {
                    // A failure on any line stops the export. What was already printed stays in
                    // the stream, and listeners hear of it through the error path with the objects
                    // written so far.
                    registro = null;
                    throw new GeneradorExportacionException(ex);
                }
            }

            // Escribir el último registro en el caso de que haya totales
            if (camposTotal != null) {

                // With a total layout the last element supplies the total line; an empty
                // collection without a header layout ends here with ERROR_FALTA_TOTAL.
                if (ultimoRegistro == null) {
                    throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_TOTAL);
                }

                // Uses the same count formula as the header, so the header and total lines print
                // the same number of detail lines.
                escribirEstructura(ultimoRegistro, camposTotal, separadorCampos, printStream, envio, datos.size() - 1 - (camposCabecera == null ? 0 : 1));
                printStream.println();
            }

            // The stream is closed before listeners hear of success, so with cerrarAlTerminar true
            // the output is flushed and complete when they are notified.
            if (cerrarAlTerminar) {
                printStream.close();
            }

            Date fechaFinalizacion = GeneradorExportacionUtil.getCurrentDate();
            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionFinalizacionExitosaEnvio(envio, objetosProcesados, fechaFinalizacion);
                }
            }

        } catch (GeneradorExportacionException ex) {

            // Listeners receive the envío, the objects already written and the last element
            // handled, and the exception is rethrown after all of them have been told. The stream
            // is not closed on this path.
            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, GeneradorExportacionUtil.getCurrentDate());
                }
            }

            throw ex;

        } catch (Exception ex) {

            // Unexpected exceptions get the same notification and are then wrapped.
            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, GeneradorExportacionUtil.getCurrentDate());
                }
            }

            throw new GeneradorExportacionException(ex);
        }

    }
    
    // Igual que transRealizarEnvioDatos, pero cada línea se encripta antes de escribirla
    public void transRealizarEnvioEncriptacionJDE(Collection datos, final GeneracionExportacionListener[] listeners, EnvioDTO envio, FormatoDTO formato, PrintStream printStream, boolean cerrarAlTerminar, String usuario) throws GeneradorExportacionException {
        
        // Each line is assembled as one string by construirLineaArchivo, given to a new
        // EncriptaLineaSMX with the flag true, and the object's retorno text is what reaches the
        // stream. Skipping, counters and listener calls match the plain writer.
        Collection<Object> objetosProcesados = new ArrayList<Object>();
        
        Object ultimoRegistro = null;
        

        try {

            if (envio != null) {
                envio.setFechaInicioGeneracion(GeneradorExportacionUtil.getCurrentDate());
            }

            Collection camposDetalle = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_DETALLE, formato.getId());
            
            Collection camposCabecera = null;
            if (formato.getTieneCabecera() != null && formato.getTieneCabecera().booleanValue()) {
                camposCabecera = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_CABECERA, formato.getId());
            }

            Collection camposTotal = null;
            if (formato.getTieneTotal() != null && formato.getTieneTotal().booleanValue()) {
                camposTotal = manejoArchivoPersistencia.findCamposArchivoByFormato(GeneradorExportacionConstantes.TIPO_ESTRUCTURA_TOTAL, formato.getId());
            }

            Iterator iteratorDatos = datos.iterator();

            Object registro = null;
            if (iteratorDatos.hasNext()) {
                registro = iteratorDatos.next();
            }

            String separadorCampos = formato.getSeparadorCampos();

            // Verificar si se debe escribir el encabezado
            if (camposCabecera != null) {

                if (registro == null) {
                    throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_ENCABEZADO);
                }

                String lineaArchivo = construirLineaArchivo(registro, camposCabecera, separadorCampos, envio, datos.size() - 1 - (camposTotal == null ? 0 : 1));
                // Only the field text passes through EncriptaLineaSMX; the line break added by
                // println is written unchanged, so lines stay separable in the output.
                String cadenaEncriptada = new EncriptaLineaSMX(lineaArchivo, true).retorno;
                printStream.print(cadenaEncriptada);
                printStream.println();

            }

            // Escribir cada uno de los registros de detalle
            int conteoRegistros = 1;
            int conteoDetalles = 1;
            while (registro != null) {

                // Determinar si el objeto es primer registro en caso de haber cabecera
                boolean esPrimerRegistro = conteoRegistros == 1 && camposCabecera != null;

                // Determinar si el objeto es último registro en caso de haber fila resumen
                boolean esUltimoRegistro = (conteoRegistros == datos.size()) && camposTotal != null;

                try {

                    if ((!esPrimerRegistro) && (!esUltimoRegistro)) {
                        
                        // The detail counter and the header and total counts are computed exactly
                        // as in the plain writer, so changes to skipping or numbering rules must
                        // be made in both methods.
                        String lineaArchivo = construirLineaArchivo(registro, camposDetalle, separadorCampos, envio, conteoDetalles);                        
                        String cadenaEncriptada = new EncriptaLineaSMX(lineaArchivo, true).retorno;
                        printStream.print(cadenaEncriptada);
                        printStream.println();
                        
                        Date fechaInclusion = GeneradorExportacionUtil.getCurrentDate();
                        for (int iListener = 0; iListener < listeners.length; iListener++) {
                            if (listeners[iListener] != null) {
                                listeners[iListener].recibirNotificacionInclusionObjeto(envio, registro, fechaInclusion);
                            }
                        }

                        objetosProcesados.add(registro);

                        conteoDetalles++;
                    }

                    ultimoRegistro = registro;

                    if (iteratorDatos.hasNext()) {
                        registro = iteratorDatos.next();
                    } else {
                        registro = null;
                    }
                    conteoRegistros++;
                } catch (Exception ex) {
                    registro = null;
                    throw new GeneradorExportacionException(ex);
                }
            }

            // Escribir el último registro en el caso de que haya totales
            if (camposTotal != null) {

                if (ultimoRegistro == null) {
                    throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_FALTA_TOTAL);
                }

                String lineaArchivo = construirLineaArchivo(ultimoRegistro, camposTotal, separadorCampos, envio, datos.size() - 1 - (camposCabecera == null ? 0 : 1));
                String cadenaEncriptada = new EncriptaLineaSMX(lineaArchivo, true).retorno;
                printStream.print(cadenaEncriptada);
                printStream.println();
            }

            if (cerrarAlTerminar) {
                printStream.close();
            }

            Date fechaFinalizacion = GeneradorExportacionUtil.getCurrentDate();
            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionFinalizacionExitosaEnvio(envio, objetosProcesados, fechaFinalizacion);
                }
            }

        } catch (GeneradorExportacionException ex) {

            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, GeneradorExportacionUtil.getCurrentDate());
                }
            }

            throw ex;

        } catch (Exception ex) {

            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, GeneradorExportacionUtil.getCurrentDate());
                }
            }

            throw new GeneradorExportacionException(ex);
        }

    }

    @Override
    public void transRealizarEnvioDatos(Collection datos, final GeneracionExportacionListener[] listeners, EnvioID envioId, File file, String usuario) throws GeneradorExportacionException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(outputStream);
            this.transRealizarEnvioDatos(datos, listeners, envioId, printStream, true, usuario);
        }
        catch (GeneradorExportacionException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void transRealizarEnvioDatos(Collection datos, final GeneracionExportacionListener[] listeners, EnvioID envioId, PrintStream printStream, boolean cerrarAlTerminar, String usuario) throws GeneradorExportacionException {
        
        // Loads the envío by id and takes the format from it, then delegates to the writer that
        // takes an EnvioDTO and a FormatoDTO. A missing envío makes getFormato throw, and the
        // catch below reports that to listeners with a null envío.
        Collection<Object> objetosProcesados = new ArrayList<Object>();
        
        EnvioDTO envio = null;
        Object ultimoRegistro = null;

        try {
            envio = (EnvioDTO) manejoArchivoPersistencia.findObjectById(EnvioDTO.class, envioId);
            FormatoDTO formato = envio.getFormato();

            this.transRealizarEnvioDatos(datos, listeners, envio, formato, printStream, cerrarAlTerminar, usuario);

        } catch (GeneradorExportacionException ex) {

            // el escritor ya avisó a los listeners
            throw ex;

        } catch (Exception ex) {

            // At this level the processed list is always empty and the last record always null,
            // since neither local is filled here. The inner writer wraps its own failures as
            // GeneradorExportacionException, so only the envío lookup reaches this branch.
            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, GeneradorExportacionUtil.getCurrentDate());
                }
            }

            throw new GeneradorExportacionException(ex);
        }

    }

    @Override
    public void transRealizarEnvioDatos(Collection datos, final GeneracionExportacionListener[] listeners, FormatoID formatoId, File file, String usuario) throws GeneradorExportacionException {
        FileOutputStream outputStream = null;
        try {
            // Writes without an envío. The layout comes from the format id, no start date is
            // recorded, and listeners receive null as the envío.
            FormatoDTO formato = manejoArchivoPersistencia.findFormatoById(formatoId);
            outputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(outputStream);
            this.transRealizarEnvioDatos(datos, listeners, null, formato, printStream, true, usuario);
        }                  
        catch (GeneradorExportacionException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void transRealizarEnvioDatos(Map parametros, final GeneracionExportacionListener listener, EnvioID envioId, File file, String usuario) throws GeneradorExportacionException {
        // The records are obtained from the envío's query with these parameters before anything is
        // written. Here, close errors on the file are logged rather than ignored.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(outputStream);
            this.transRealizarEnvioDatos(parametros, listener, envioId, printStream, true, usuario);
        }
        catch (GeneradorExportacionException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    LogFramework.getLogger().error("Error", e);
                }
            }
        }

    }

    @Override
    public void transRealizarEnvioDatos(Map parametros, final GeneracionExportacionListener listener, EnvioID envioId, PrintStream printStream, boolean cerrarAlTerminar, String usuario) throws GeneradorExportacionException {
        GeneracionExportacionListener[] listeners = new GeneracionExportacionListener[1];
        listeners[0] = listener;
        this.transRealizarEnvioDatos(parametros, listeners, envioId, printStream, cerrarAlTerminar, usuario);
    }

    @Override
    public void transRealizarEnvioDatos(Map parametros, final GeneracionExportacionListener[] listeners, EnvioID envioId, File file, String usuario) throws GeneradorExportacionException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(outputStream);
            this.transRealizarEnvioDatos(parametros, listeners, envioId, printStream, true, usuario);
        }
        catch (GeneradorExportacionException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    LogFramework.getLogger().error("Error", e);
                }
            }
        }
    }

    @Override
    public void transRealizarEnvioDatos(Map parametros, final GeneracionExportacionListener[] listeners, EnvioID envioId, PrintStream printStream, boolean cerrarAlTerminar, String usuario)
            throws GeneradorExportacionException {
        try {
            // The data is fetched through obtenerDatos first, so a failing query reaches no
            // listener, because no writer has been entered yet.
            Collection datos = obtenerDatos(envioId, parametros);
            this.transRealizarEnvioDatos(datos, listeners, envioId, printStream, cerrarAlTerminar, usuario);
        } catch (GeneradorExportacionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new GeneradorExportacionException(ex);
        }
    }
    
    public void transRealizarEnvioEncriptacionJDE(Collection datos, final GeneracionExportacionListener[] listeners, EnvioID envioId, PrintStream printStream, boolean cerrarAlTerminar, String usuario) throws GeneradorExportacionException {

        // Encrypted counterpart of the envío-id entry point. It loads the envío and its format,
        // delegates to the encrypting writer, and follows the same notification rules.
        Collection<Object> objetosProcesados = new ArrayList<Object>();

        EnvioDTO envio = null;
        Object ultimoRegistro = null;

        try {
            envio = (EnvioDTO) manejoArchivoPersistencia.findObjectById(EnvioDTO.class, envioId);
            FormatoDTO formato = envio.getFormato();

            this.transRealizarEnvioEncriptacionJDE(datos, listeners, envio, formato, printStream, cerrarAlTerminar, usuario);

        } catch (GeneradorExportacionException ex) {

            // el escritor ya avisó a los listeners
            throw ex;

        } catch (Exception ex) {

            for (int iListener = 0; listeners != null && iListener < listeners.length; iListener++) {
                if (listeners[iListener] != null) {
                    listeners[iListener].recibirNotificacionErrorEnvio(envio, objetosProcesados, ultimoRegistro, ex, GeneradorExportacionUtil.getCurrentDate());
                }
            }

            throw new GeneradorExportacionException(ex);
        }

    }

    public ISequenceDataBaseGestor getSequenceDataBase() {
        return sequenceDataBase;
    }

    public void setSequenceDataBase(ISequenceDataBaseGestor sequenceDataBase) {
        this.sequenceDataBase = sequenceDataBase;
    }

}
