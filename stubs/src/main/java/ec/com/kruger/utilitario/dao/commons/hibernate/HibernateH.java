/* Stand-in for the DAO library's Hibernate DAO (the maker's library is not available): saves through the context's sessionFactory. */
package ec.com.kruger.utilitario.dao.commons.hibernate;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class HibernateH<T> implements IHibernateH<T> {

	private HibernateTemplate hibernateTemplate;

	public void setSessionFactory(SessionFactory sessionFactory) {
		hibernateTemplate = new HibernateTemplate(sessionFactory);
	}

	@Override
	public void crearObjeto(T objeto) {
		hibernateTemplate.save(objeto);
		hibernateTemplate.flush();
	}
}
