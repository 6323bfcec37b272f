/* Stand-in for the framework's ConverterUtil (the maker's library is not available): hands on to GeneradorExportacionUtil. */
package ec.com.smx.framework.common.util;

import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.hibernate.type.Type;

public class ConverterUtil {

	public static Date getCurrentDate() {
		return GeneradorExportacionUtil.getCurrentDate();
	}

	public static HashMap removeObjectNull(Object[] arrayObj) throws Exception {
		return GeneradorExportacionUtil.removeObjectNull(arrayObj);
	}

	public static Object[] removeObjectsByIndex(Object[] vobj, Collection colIndex) throws Exception {
		return GeneradorExportacionUtil.removeObjectsByIndex(vobj, colIndex);
	}

	public static Type[] arrayObjectToArrayHibernateType(Object[] params) throws Exception {
		return GeneradorExportacionUtil.arrayObjectToArrayHibernateType(params);
	}

	public static Integer[] arrayObjectToArrayInteger(Object[] params) throws Exception {
		return GeneradorExportacionUtil.arrayObjectToArrayInteger(params);
	}
}
