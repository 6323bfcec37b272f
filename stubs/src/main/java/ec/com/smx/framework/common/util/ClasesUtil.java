/* Stand-in for the framework's ClasesUtil (the maker's library is not available): fields and accessors by reflection. */
package ec.com.smx.framework.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ClasesUtil {

	/**
	 * Campos no estaticos de la clase y de sus superclases hasta la excluida, la superclase primero y luego en el orden de declaracion.
	 */
	public static Collection<Field> getInheritedPrivateFieldsOrdered(Class<?> clase, Class<?> claseExcluida) {
		LinkedList<Field> campos = new LinkedList<Field>();
		for (Class<?> actual = clase; actual != null && actual != claseExcluida && actual != Object.class; actual = actual.getSuperclass()) {
			List<Field> propios = new ArrayList<Field>();
			for (Field campo : actual.getDeclaredFields()) {
				if (!Modifier.isStatic(campo.getModifiers()) && !campo.isSynthetic()) {
					propios.add(campo);
				}
			}
			campos.addAll(0, propios);
		}
		return campos;
	}

	public static Collection<Field> getInheritedPrivateFields(Class<?> clase, Class<?> claseExcluida, String[] camposExcluidos) {
		Collection<Field> campos = getInheritedPrivateFieldsOrdered(clase, claseExcluida);
		List<String> excluidos = Arrays.asList(camposExcluidos);
		Collection<Field> resultado = new ArrayList<Field>();
		for (Field campo : campos) {
			if (!excluidos.contains(campo.getName())) {
				resultado.add(campo);
			}
		}
		return resultado;
	}

	public static void invocarMetodoSet(Object objeto, String propiedad, Object valor) throws Exception {
		String nombre = "set" + propiedad.substring(0, 1).toUpperCase() + propiedad.substring(1);
		for (Method metodo : objeto.getClass().getMethods()) {
			if (metodo.getName().equals(nombre) && metodo.getParameterTypes().length == 1
					&& (valor == null || wrap(metodo.getParameterTypes()[0]).isInstance(valor))) {
				metodo.invoke(objeto, valor);
				return;
			}
		}
		throw new NoSuchMethodException(objeto.getClass().getName() + "." + nombre);
	}

	public static Object invocarMetodoGet(Object objeto, String propiedad) throws Exception {
		String sufijo = propiedad.substring(0, 1).toUpperCase() + propiedad.substring(1);
		Method metodo;
		try {
			metodo = objeto.getClass().getMethod("get" + sufijo);
		} catch (NoSuchMethodException e) {
			metodo = objeto.getClass().getMethod("is" + sufijo);
		}
		return metodo.invoke(objeto);
	}

	private static Class<?> wrap(Class<?> tipo) {
		if (!tipo.isPrimitive()) {
			return tipo;
		}
		if (tipo == int.class) {
			return Integer.class;
		} else if (tipo == long.class) {
			return Long.class;
		} else if (tipo == double.class) {
			return Double.class;
		} else if (tipo == boolean.class) {
			return Boolean.class;
		} else if (tipo == float.class) {
			return Float.class;
		} else if (tipo == short.class) {
			return Short.class;
		} else if (tipo == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}
