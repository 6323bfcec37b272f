/*
 * Loads a single domain record by its composite id through Hibernate, on top of the shared base
 * class; the constructor fills in that class's alias, entity class name and plain base HQL view.
 */
package ec.com.smx.generadorexportacion.hibernate;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.DominioCampoDTO;
import ec.com.smx.generadorexportacion.dto.id.DominioCampoID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.util.AbstractaH;

public class DominioCampoH extends AbstractaH {

	public DominioCampoH() {
		super.setDtoPackage("ec.com.smx.generadorexportacion.dto");
		super.setObjAlias("DOMINIOCAMPODTO");
		super.setObjPojo(DominioCampoDTO.class.getName());
		String query = "from " + getObjPojo() + " " + getObjAlias();
		super.setObjView(query);
	    LogFramework.getLogger().debug(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.mensaje.isdebug"));
	}

	public DominioCampoDTO findObjectById(DominioCampoID id) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("DominioCampoH.findObjectById");
		try{
			// Returns null when no row has this id; any exception is wrapped in
			// GeneradorExportacionException.
			return (DominioCampoDTO)getHibernateTemplate().get(DominioCampoDTO.class, id);
		}catch(Exception ex){
			throw new GeneradorExportacionException(ex);
		}
	}

}
