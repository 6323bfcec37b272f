/*
 * Looks up format records by their composite key. The constructor sets the inherited query
 * settings (DTO package, alias, mapped class and base HQL), and findObjectById reads one record
 * through the inherited Hibernate template.
 */
package ec.com.smx.generadorexportacion.hibernate;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.util.AbstractaH;

public class FormatoH extends AbstractaH {

	public FormatoH() {
		this.setDtoPackage("ec.com.smx.generadorexportacion.dto");
		this.setObjAlias("FORMATODTO");
		this.setObjPojo(FormatoDTO.class.getName());
		// This line reads back the class name set just above, so it must follow setObjPojo. It
		// yields "from ec.com.smx.generadorexportacion.dto.FormatoDTO FORMATODTO".
		this.setObjView("from "+getObjPojo()+" "+getObjAlias());
		LogFramework.getLogger().debug(
				GeneradorExportacionMessages
						.getString("ec.com.smx.generadorexportacion.commons.mensaje.isdebug"));
	}

	public FormatoDTO findObjectById(FormatoID id) throws GeneradorExportacionException {
		if (this.isIsdebug())
			this.setMensaje("FormatoH.findObjectById");
		try {
			return (FormatoDTO) this.getHibernateTemplate().get(
					FormatoDTO.class, id);
		} catch (Exception ex) {
			// Any failure from the lookup, checked or unchecked, is rethrown wrapped in the
			// module's own exception type.
			throw new GeneradorExportacionException(ex);
		}
	}

}
