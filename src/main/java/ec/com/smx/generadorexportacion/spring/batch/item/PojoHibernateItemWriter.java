/*
 * Spring Batch writer that logs each item of a chunk and then persists it through the injected
 * IHibernateH. Items are written one by one in list order, and an empty chunk writes nothing.
 */
package ec.com.smx.generadorexportacion.spring.batch.item;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;
import ec.com.kruger.utilitario.dao.commons.hibernate.IHibernateH;
import ec.com.smx.framework.common.logging.LogFramework;

import java.util.List;

import org.springframework.batch.item.ItemWriter;

public class PojoHibernateItemWriter implements ItemWriter<SearchDTO> {

    private IHibernateH<SearchDTO>  hibernateH;

    /**
     * Must be set before write is called.
     */
    public void setHibernateH(IHibernateH<SearchDTO> hibernateH) {
        this.hibernateH = hibernateH;
    }

    @Override
    public void write(List<? extends SearchDTO> pojoList) throws Exception {
        for (SearchDTO pojo : pojoList) {
            LogFramework.getLogger().info("Escribiendo el objeto {}", pojo);

            hibernateH.crearObjeto(pojo);
        }
    }

}
