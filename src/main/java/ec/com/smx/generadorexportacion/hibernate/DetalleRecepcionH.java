/*
 * Reads and deletes reception-detail records through Hibernate, on top of the shared base class.
 * The constructor sets a plain base HQL view with no joins and no order-by property.
 * findByRecepcion filters that view by the reception's four-part key and runs it through the
 * inherited findObjets. The other two methods work directly on the current session: a bulk HQL
 * delete followed by a flush and clear, and a separate flush and clear.
 */
package ec.com.smx.generadorexportacion.hibernate;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.dto.DetalleRecepcionDTO;
import ec.com.smx.generadorexportacion.dto.RecepcionDTO;
import ec.com.smx.generadorexportacion.dto.id.DetalleRecepcionID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.util.AbstractaH;

import java.util.Collection;
import java.util.Date;

import org.hibernate.Query;
import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

public class DetalleRecepcionH extends AbstractaH {

	public DetalleRecepcionH() {
		super.setDtoPackage("ec.com.smx.generadorexportacion.dto");
		super.setObjAlias("DETALLERECEPCIONDTO");
		super.setObjPojo(DetalleRecepcionDTO.class.getName());
		String query = "from " + getObjPojo() + " " + getObjAlias();
		super.setObjView(query);
	    LogFramework.getLogger().debug(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.mensaje.isdebug"));
	}

	public DetalleRecepcionDTO findObjectById(DetalleRecepcionID id) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("DetalleRecepcionH.findObjectById");
		try{
			return (DetalleRecepcionDTO)getHibernateTemplate().get(DetalleRecepcionDTO.class, id);
		}catch(Exception ex){
			throw new GeneradorExportacionException(ex);
		}
	}

	public Collection findByRecepcion(RecepcionDTO recepciondto) throws GeneradorExportacionException {
		if(super.isIsdebug()) super.setMensaje("DetalleRecepcionH.findByRecepcion");
		// The order by clause is added only if objName is non-empty, and this constructor never
		// sets it, so ordering depends on the base class's value.
		String query = super.getObjView()+" where "+super.getObjAlias()+".id.codigoSistema = ? " +
				" and "+super.getObjAlias()+".id.codigoCompania = ? " +
				" and "+super.getObjAlias()+".id.codigoFormato = ? " +
				" and "+super.getObjAlias()+".id.codigoRecepcion = ? " +
				((super.getObjName()== null || super.getObjName().equals("")) ? "" : " order by "+super.getObjAlias()+"."+super.getObjName());
		if(super.isIsdebug()) super.setMensaje(query);
		// Four key values in the order of the four placeholders; their runtime classes pick the
		// Hibernate types below.
		Object[] params = {recepciondto.getId().getCodigoSistema(),recepciondto.getId().getCodigoCompania(),recepciondto.getId().getCodigoFormato(),recepciondto.getId().getCodigoRecepcion()};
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
	
	public void limpiarCachePersistencia() 
			throws GeneradorExportacionException {
		try {
			// Flush first so pending changes reach the database, because clearing first would
			// discard them unsaved. After the clear, previously loaded detail objects are
			// detached.
			getSession().flush();
			getSession().clear();
		} catch (Exception ex) {
			LogFramework.getLogger().error("Error", ex);
			throw new GeneradorExportacionException(ex);
		}
	}
	
	public void eliminarDetallesRecepcionMigrados(RecepcionDTO recepcionDTO) throws GeneradorExportacionException {
		try {
			// A bulk HQL delete with named parameters that removes only details of this reception
			// whose estadoDetalle equals the configured migrated-state constant.
			StringBuilder sqlDeleteDetalles = new StringBuilder("delete from ").append(getObjPojo()).append(" detalleRecepcion ");
			sqlDeleteDetalles.append("where detalleRecepcion.id.codigoRecepcion = :codigoRecepcion and detalleRecepcion.id.codigoSistema = :codigoSistema and ")
			.append("detalleRecepcion.id.codigoCompania = :codigoCompania and detalleRecepcion.id.codigoFormato = :codigoFormato and detalleRecepcion.estadoDetalle = :estadoDetalle");
			Query consulta = getSession().createQuery(sqlDeleteDetalles.toString())
			.setParameter("codigoRecepcion", recepcionDTO.getId().getCodigoRecepcion())
			.setParameter("codigoSistema", recepcionDTO.getId().getCodigoSistema())
			.setParameter("codigoCompania", recepcionDTO.getId().getCodigoCompania())
			.setParameter("codigoFormato", recepcionDTO.getId().getCodigoFormato())
			.setParameter("estadoDetalle", GeneradorExportacionMessages.getInt("constantes.DETALLERECEPCION_ESTADODETALLE_MIGRADO"));
			// executeUpdate works around the session cache and returns the number of rows removed,
			// 0 when nothing matched.
			int registrosEliminados=consulta.executeUpdate();
			LogFramework.getLogger().info("Se han eliminado "+registrosEliminados+" detalles recepcion");
			// The bulk delete does not touch objects already in the session, so clearing
			// afterwards drops any loaded instances of deleted rows.
			getSession().flush();
			getSession().clear();
		} catch (Exception ex) {
			// Any failure from building or running the delete is wrapped without being logged
			// here, unlike in limpiarCachePersistencia.
			throw new GeneradorExportacionException(ex);
		}
	}
}
