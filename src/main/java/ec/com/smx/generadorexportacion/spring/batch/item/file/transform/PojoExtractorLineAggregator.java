/*
 * Line aggregator for flat file output that turns each item into one line through
 * GeneradorExportacionUtil.fromObjectToString. Any exception there is logged and rethrown as
 * FlatFileFormatException, so an item that cannot be rendered fails the write instead of producing
 * a line.
 */
package ec.com.smx.generadorexportacion.spring.batch.item.file.transform;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import org.springframework.batch.item.file.transform.FlatFileFormatException;
import org.springframework.batch.item.file.transform.LineAggregator;

public class PojoExtractorLineAggregator<T> implements LineAggregator<T> {

    @Override
    public String aggregate(T objeto) {
        String respuesta = null;
        try {
            respuesta = GeneradorExportacionUtil.fromObjectToString(objeto);
        } catch (Exception e) {
            LogFramework.getLogger().error("Error al transformar objeto a string: {}", e);
            throw new FlatFileFormatException("Error al transformar objeto a string", e);
        }
        return respuesta;
    }

}
