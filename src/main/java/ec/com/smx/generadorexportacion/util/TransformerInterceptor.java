/*
 * Single-method contract mapping one string to another, possibly throwing.
 */
package ec.com.smx.generadorexportacion.util;

public interface TransformerInterceptor {
	String transform(String text) throws Exception;
}
