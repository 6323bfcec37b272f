/*
 * Reads parameter-per-send records, either one by its composite key or a list filtered by the key
 * fields of a send or of a format parameter. The constructor sets the inherited alias, mapped
 * class and base "from" clause that both list queries extend. Each list query appends positional
 * conditions and an optional sort. It then binds the key values with matching Hibernate types and
 * passes query, values and types to the inherited findObjets.
 */
package ec.com.smx.generadorexportacion.hibernate;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.dto.ParametroEnvioDTO;
import ec.com.smx.generadorexportacion.dto.ParametroFormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.ParametroEnvioID;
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

public class ParametroEnvioH extends AbstractaH {

	public ParametroEnvioH() {
		this.setDtoPackage("ec.com.smx.generadorexportacion.dto");
		this.setObjAlias("PARAMETROENVIODTO");
		this.setObjPojo(ParametroEnvioDTO.class.getName());
		// This line must come after setObjPojo because it reads the class name back. The view
		// becomes "from <full DTO class name> PARAMETROENVIODTO".
		this.setObjView("from "+getObjPojo()+" "+getObjAlias());
		LogFramework.getLogger().debug(
				GeneradorExportacionMessages
						.getString("ec.com.smx.generadorexportacion.commons.mensaje.isdebug"));
	}

	public ParametroEnvioDTO findObjectById(ParametroEnvioID id) throws GeneradorExportacionException {
		if (this.isIsdebug())
			this.setMensaje("ParametroEnvioH.findObjectById");
		try {
			return (ParametroEnvioDTO) this.getHibernateTemplate().get(
					ParametroEnvioDTO.class, id);
		} catch (Exception ex) {
			throw new GeneradorExportacionException(ex);
		}
	}
	public Collection findByEnvio(EnvioDTO enviodto) throws GeneradorExportacionException{
		if (this.isIsdebug())
			this.setMensaje("ParametroEnvioH.findByEnvio");
		// The four placeholders match the params array below by position. A sort is appended only
		// when the inherited objName is non-null and non-empty: for example, "id.codigoEnvio"
		// gives " order by PARAMETROENVIODTO.id.codigoEnvio".
		String query = this.getObjView()
				+" where "+getObjAlias()+".id.codigoSistema = ? "
				+" and "+getObjAlias()+".id.codigoCompania = ? "
				+" and "+getObjAlias()+".id.codigoFormato = ? "
				+" and "+getObjAlias()+".id.codigoEnvio = ? "
				+ ((getObjName() != null && !this.getObjName().equals(""))?" order by "+this.getObjAlias()+"."+this.getObjName():"");
		if (this.isIsdebug())
			this.setMensaje(query);
		// The send's key supplies the system, company, format and send codes. A null send or key
		// throws NullPointerException here, outside any wrapping into the module exception.
		Object[] params = { enviodto.getId().getCodigoSistema()
						   ,enviodto.getId().getCodigoCompania()
						   ,enviodto.getId().getCodigoFormato()
						   ,enviodto.getId().getCodigoEnvio()
						   };
		// Hibernate type for each bound parameter, by its runtime class
		Type[] tipos = new Type[params.length];
		// Each slot lines up with params by index. A value of any class other than the four
		// tested, or a null key part, leaves its slot null.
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
	public Collection findByParametroFormato(ParametroFormatoDTO parametroformatodto) throws GeneradorExportacionException{
		if (this.isIsdebug())
			this.setMensaje("ParametroEnvioH.findByParametroFormato");
		// The query has the same shape as findByEnvio, but the fourth condition matches the
		// parameter code instead of the send code. It therefore returns that format parameter's
		// records for every send code.
		String query = this.getObjView()
				+" where "+getObjAlias()+".id.codigoSistema = ? "
				+" and "+getObjAlias()+".id.codigoCompania = ? "
				+" and "+getObjAlias()+".id.codigoFormato = ? "
				+" and "+getObjAlias()+".id.codigoParametro = ? "
				+ ((getObjName() != null && !this.getObjName().equals(""))?" order by "+this.getObjAlias()+"."+this.getObjName():"");
		if (this.isIsdebug())
			this.setMensaje(query);
		Object[] params = { parametroformatodto.getId().getCodigoSistema()
						   ,parametroformatodto.getId().getCodigoCompania()
						   ,parametroformatodto.getId().getCodigoFormato()
						   ,parametroformatodto.getId().getCodigoParametro()
						   };
		// Hibernate type for each bound parameter, by its runtime class
		Type[] tipos = new Type[params.length];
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
