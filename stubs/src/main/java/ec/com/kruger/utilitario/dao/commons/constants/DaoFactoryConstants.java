/* Stand-in for the DAO library's DaoFactoryConstants (the maker's library is not available). */
package ec.com.kruger.utilitario.dao.commons.constants;

public class DaoFactoryConstants {

	public static final String SEQUENCE_CONTEXTPATH = "ec/com/kruger/utilitario/dao/commons/resources/sequence-context.xml";
}
