/*
 * Looks up shipment records through Hibernate, either by composite id or by the three-part key of
 * a format. The constructor sets the base class's alias, entity class name and plain base HQL.
 * findByFormato extends that view with where clauses, derives a Hibernate type for each parameter
 * and delegates to the inherited findObjets.
 */
package ec.com.smx.generadorexportacion.hibernate;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.EnvioID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.util.AbstractaH;

import java.util.Collection;
import java.util.Date;

import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

public class EnvioH extends AbstractaH {

	public EnvioH() {
		super.setDtoPackage("ec.com.smx.generadorexportacion.dto");
		super.setObjAlias("ENVIODTO");
		super.setObjPojo(EnvioDTO.class.getName());
		String query = "from " + getObjPojo() + " " + getObjAlias();
		super.setObjView(query);
	    LogFramework.getLogger().debug(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.mensaje.isdebug"));
	}

	public EnvioDTO findObjectById(EnvioID id) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("EnvioH.findObjectById");
		try{
			// Null means no row has this id; failures are wrapped in
			// GeneradorExportacionException.
			return (EnvioDTO)getHibernateTemplate().get(EnvioDTO.class, id);
		}catch(Exception ex){
			throw new GeneradorExportacionException(ex);
		}
	}

	public Collection findByFormato(FormatoDTO formatodto) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("EnvioH.findByFormato");
		// Results are ordered only when objName is non-empty, and this constructor does not set
		// it.
		String query = super.getObjView()+" where "+super.getObjAlias()+".id.codigoSistema = ? " +
				" and "+super.getObjAlias()+".id.codigoCompania = ? " +
				" and "+super.getObjAlias()+".id.codigoFormato = ? " +
				((super.getObjName()== null || super.getObjName().equals("")) ? "" : " order by "+super.getObjAlias()+"."+super.getObjName());
		if(super.isIsdebug()) super.setMensaje(query);
		// Values follow the placeholder order codigoSistema, codigoCompania, codigoFormato.
		Object[] params = {formatodto.getId().getCodigoSistema(),formatodto.getId().getCodigoCompania(),formatodto.getId().getCodigoFormato()};
		Type tipos[] = new Type[params.length];
		// A String value gets StringType, an Integer IntegerType, a Long LongType and a Date
		// DateType; a null value, or one of another class, leaves the slot null.
		for(int i=0; i<tipos.length; i++) {
			if(params[i] instanceof String)
				tipos[i] = StringType.INSTANCE;
			else if(params[i] instanceof Integer)
				tipos[i] = IntegerType.INSTANCE;
			else if(params[i] instanceof Long)
				tipos[i] = LongType.INSTANCE;
			else if(params[i] instanceof Date)
				tipos[i] = DateType.INSTANCE;
		}
		return super.findObjets(query,params,tipos);
	}

}
