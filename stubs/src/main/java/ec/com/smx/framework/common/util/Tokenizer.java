/* Stand-in for the framework's Tokenizer (the maker's library is not available). */
package ec.com.smx.framework.common.util;

import java.util.StringTokenizer;

public class Tokenizer {

	private final StringTokenizer tokenizer;

	public Tokenizer(String cadena, String delimitador, boolean retornarDelimitadores) {
		tokenizer = new StringTokenizer(cadena, delimitador, retornarDelimitadores);
	}

	public String nextToken() {
		return tokenizer.nextToken();
	}
}
