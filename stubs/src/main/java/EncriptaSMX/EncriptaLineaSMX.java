/* Stand-in for the line cipher EncriptaSMX (the maker's library is not available): a reversible cipher of its own that
 * turns each printable character by a shift that grows with its position; with cifrar false it gives the line back. */
package EncriptaSMX;

public class EncriptaLineaSMX {

	private static final int PRIMERO = 32;
	private static final int RANGO = 95;

	public String retorno;

	public EncriptaLineaSMX(String linea, boolean cifrar) {
		StringBuilder resultado = new StringBuilder(linea.length());
		for (int i = 0; i < linea.length(); i++) {
			char caracter = linea.charAt(i);
			if (caracter >= PRIMERO && caracter < PRIMERO + RANGO) {
				int desplazamiento = (7 + i) % RANGO;
				int posicion = caracter - PRIMERO + (cifrar ? desplazamiento : RANGO - desplazamiento);
				caracter = (char) (PRIMERO + posicion % RANGO);
			}
			resultado.append(caracter);
		}
		retorno = resultado.toString();
	}
}
