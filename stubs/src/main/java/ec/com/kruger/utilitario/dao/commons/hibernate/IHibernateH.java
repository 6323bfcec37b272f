/* Stand-in for the DAO library's IHibernateH (the maker's library is not available). */
package ec.com.kruger.utilitario.dao.commons.hibernate;

public interface IHibernateH<T> {

	void crearObjeto(T objeto);
}
