/*
 * Reads field-format records through Hibernate, each fetched together with its dominioCampo
 * association in one query. The constructor fills in the base class's alias, entity class name,
 * order-by property and base HQL. Each finder appends where clauses to that base view, builds a
 * parallel array of Hibernate types for its positional parameters, and hands all three to the
 * inherited findObjets. The class also exposes a raw JDBC Connection from the session factory's
 * DataSource.
 */
package ec.com.smx.generadorexportacion.hibernate;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.CampoFormatoDTO;
import ec.com.smx.generadorexportacion.dto.DominioCampoDTO;
import ec.com.smx.generadorexportacion.dto.FormatoDTO;
import ec.com.smx.generadorexportacion.dto.id.CampoFormatoID;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.util.AbstractaH;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

public class CampoFormatoH extends AbstractaH {
	
    public CampoFormatoH() {
    	super.setDtoPackage("ec.com.smx.generadorexportacion.dto");
		super.setObjAlias("CAMPOFORMATODTO");
		super.setObjPojo(CampoFormatoDTO.class.getName());
		// Used as the order-by property, so the finders append order by CAMPOFORMATODTO.orden
		// while it stays non-empty.
		super.setObjName("orden");
		// The left outer join fetch loads dominioCampo eagerly and still returns fields that have
		// no domain.
		String query = "from " + getObjPojo() + " " + getObjAlias()
				+ " left outer join fetch " + getObjAlias() + ".dominioCampo ";
		super.setObjView(query);
	    LogFramework.getLogger().debug(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.mensaje.isdebug"));
	}
		
	public CampoFormatoDTO findObjectById(CampoFormatoID id) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("CampoFormatoH.findObjectById");
		try{
			// HibernateTemplate.get returns null when no row has this id; any failure is wrapped
			// in GeneradorExportacionException.
			return (CampoFormatoDTO)getHibernateTemplate().get(CampoFormatoDTO.class, id);
		}catch(Exception ex){
			throw new GeneradorExportacionException(ex);
		}
	}
	
	public Collection findByDominioCampo(DominioCampoDTO dominiocampodto) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("CampoFormatoH.findByDominioCampo");
		String query = super.getObjView()+" where "+super.getObjAlias()+".codigoDominio = ? "+
		((super.getObjName()== null || super.getObjName().equals("")) ? "" : " order by "+super.getObjAlias()+"."+super.getObjName());
		if(super.isIsdebug()) super.setMensaje(query);
		// The order of params must match the order of the ? placeholders in the query above.
		Object[] params = {dominiocampodto.getId().getCodigoDominio()};
		Type tipos[] = new Type[params.length];
		// Each type is chosen from the runtime class of its value: a String gets StringType and an
		// Integer gets IntegerType. A null value, or one of any other class, leaves that slot
		// null.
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
	
	public Collection findByFormato(FormatoDTO formatodto) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("CampoFormatoH.findByFormato");
		String query = super.getObjView()+" where "+super.getObjAlias()+".id.codigoSistema = ? " +
				" and "+super.getObjAlias()+".id.codigoCompania = ? " +
				" and "+super.getObjAlias()+".id.codigoFormato = ? " +		
		((super.getObjName()== null || super.getObjName().equals("")) ? "" : " order by "+super.getObjAlias()+"."+super.getObjName());
		if(super.isIsdebug()) super.setMensaje(query);
		// Three values from the format's composite id, in the same order as codigoSistema,
		// codigoCompania and codigoFormato in the where clause.
		Object[] params = {formatodto.getId().getCodigoSistema(),formatodto.getId().getCodigoCompania(),formatodto.getId().getCodigoFormato()};
		Type tipos[] = new Type[params.length];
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
	
	public Collection findByFormato(String tipo,FormatoID formatoId) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("CampoFormatoH.findByFormato");
		// Same filter as the other findByFormato plus ubicacionCampo, so only fields at the
		// location given by tipo are returned.
		String query = super.getObjView()+" where "+super.getObjAlias()+".id.codigoSistema = ? " +
				" and "+super.getObjAlias()+".id.codigoCompania = ? " +
				" and "+super.getObjAlias()+".id.codigoFormato = ? " +
				" and "+super.getObjAlias()+".ubicacionCampo = ? " +						
		((super.getObjName()== null || super.getObjName().equals("")) ? "" : " order by "+super.getObjAlias()+"."+super.getObjName());
		if(super.isIsdebug()) super.setMensaje(query);
		// tipo goes last to match the fourth placeholder; when it is a non-null String it gets
		// StringType.
		Object[] params = {formatoId.getCodigoSistema(),formatoId.getCodigoCompania(),formatoId.getCodigoFormato(),tipo};
		Type tipos[] = new Type[params.length];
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
	
	public Connection getConexion() throws GeneradorExportacionException {
		
		Connection con = null;
		try {
			// The caller receives this connection and is responsible for closing it; nothing here
			// closes it.
			con = SessionFactoryUtils
					.getDataSource(getSessionFactory()).getConnection();
		} catch (SQLException e) {
			// SQLException is logged and rethrown wrapped, so the method either returns a
			// connection or throws.
			LogFramework.getLogger().error("Error al obtener la conexion JDBC de la sesion de hibernate", e);
			throw new GeneradorExportacionException(e);
		}		
		return con;
	}
}
