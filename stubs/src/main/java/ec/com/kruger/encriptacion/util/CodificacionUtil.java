/* Stand-in for the cipher library's CodificacionUtil (the maker's library is not available): Java serialisation in Base64. */
package ec.com.kruger.encriptacion.util;

import ec.com.kruger.encriptacion.excepcion.EncriptacionExcepcion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

public class CodificacionUtil {

	private static final CodificacionUtil INSTANCIA = new CodificacionUtil();

	public static CodificacionUtil getInstancia() {
		return INSTANCIA;
	}

	public String codificarObjetoAString(Serializable objeto) throws EncriptacionExcepcion {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream salida = new ObjectOutputStream(bytes);
			salida.writeObject(objeto);
			salida.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (Exception e) {
			throw new EncriptacionExcepcion(e);
		}
	}

	public <T> T decodificarStringAObjeto(String cadena, Class<T> clase) throws EncriptacionExcepcion {
		try {
			ObjectInputStream entrada = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(cadena)));
			try {
				return clase.cast(entrada.readObject());
			} finally {
				entrada.close();
			}
		} catch (Exception e) {
			throw new EncriptacionExcepcion(e);
		}
	}
}
