/*
 * Reads the parameters defined for export formats, either one by composite key or all those of a
 * given format. The constructor fills the inherited alias, mapped class and base HQL.
 * findByFormato extends that base with three positional conditions and an optional sort, derives a
 * Hibernate type per bound value, and passes query, values and types to the inherited findObjets.
 */
package ec.com.smx.generadorexportacion.hibernate;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.ParametroFormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.ParametroFormatoID;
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

public class ParametroFormatoH extends AbstractaH {

	public ParametroFormatoH() {
		this.setDtoPackage("ec.com.smx.generadorexportacion.dto");
		this.setObjAlias("PARAMETROFORMATODTO");
		this.setObjPojo(ParametroFormatoDTO.class.getName());
		// This line depends on setObjPojo having run first, since it reads the class name back to
		// build the "from" clause.
		this.setObjView("from "+getObjPojo()+" "+getObjAlias());
		LogFramework.getLogger().debug(
				GeneradorExportacionMessages
						.getString("ec.com.smx.generadorexportacion.commons.mensaje.isdebug"));
	}

	public ParametroFormatoDTO findObjectById(ParametroFormatoID id) throws GeneradorExportacionException {
		if (this.isIsdebug())
			this.setMensaje("ParametroFormatoH.findObjectById");
		try {
			return (ParametroFormatoDTO) this.getHibernateTemplate().get(
					ParametroFormatoDTO.class, id);
		} catch (Exception ex) {
			// Any exception from the lookup is rethrown wrapped in the module exception.
			throw new GeneradorExportacionException(ex);
		}
	}
	public Collection findByFormato(FormatoDTO formatodto) throws GeneradorExportacionException{
		if (this.isIsdebug())
			this.setMensaje("ParametroFormatoH.findByFormato");
		// The three placeholders are matched by position to the format key's system, company and
		// format codes. With objName "id.codigoParametro" the query ends " order by
		// PARAMETROFORMATODTO.id.codigoParametro"; with objName null or "" no sort is added.
		String query = this.getObjView()
				+" where "+getObjAlias()+".id.codigoSistema = ? "
				+" and "+getObjAlias()+".id.codigoCompania = ? "
				+" and "+getObjAlias()+".id.codigoFormato = ? "
				+ ((getObjName() != null && !this.getObjName().equals(""))?" order by "+this.getObjAlias()+"."+this.getObjName():"");
		if (this.isIsdebug())
			this.setMensaje(query);
		// A null format or a null key raises NullPointerException here; it is not wrapped.
		Object[] params = { formatodto.getId().getCodigoSistema()
						   ,formatodto.getId().getCodigoCompania()
						   ,formatodto.getId().getCodigoFormato()
						   };
		// Hibernate type for each bound parameter, by its runtime class
		Type[] tipos = new Type[params.length];
		// Types follow the runtime class of each key part; an untested class or a null value
		// leaves that type slot null.
		for(int i=0;i<tipos.length;i++){
			if(params[i] instanceof String){
				tipos[i] = StringType.INSTANCE;
			}else if(params[i] instanceof Integer){
				tipos[i] = IntegerType.INSTANCE;
			}else if(params[i] instanceof Long){
				tipos[i] = LongType.INSTANCE;
			}else if(params[i] instanceof Date){
				tipos[i] = DateType.INSTANCE;
			}
		}
		return this.findObjets(query, params, tipos);
	}
}
