/* Stand-in for the DAO library's SearchDTO (the maker's library is not available): base of the batch POJOs. */
package ec.com.kruger.utilitario.dao.commons.dto;

import java.io.Serializable;

public class SearchDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}
