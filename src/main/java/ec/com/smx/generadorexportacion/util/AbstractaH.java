/*
 * A base data-access class built on Spring's HibernateDaoSupport. It saves, updates and deletes
 * entities with an immediate flush, and runs HQL lookups with positional parameters. It also
 * assembles simple where clauses from a configured view text, alias and key field names, and
 * builds Criteria queries by reflecting over a filled example object. Subclasses set the shared
 * state (view, alias, key names, params, types, message) through the protected setters before
 * calling the builders that read it. When a lookup finds no rows, the query, its parameters and
 * its types are written to the log as a framed block.
 */
package ec.com.smx.generadorexportacion.util;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.common.util.ColeccionesUtil;
import ec.com.smx.framework.common.util.ConverterUtil;
import ec.com.smx.framework.common.util.Tokenizer;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.DateType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class AbstractaH extends HibernateDaoSupport {

	private static final String CREAR="create";
	private static final String ACTUALIZAR="update";
	private static final String ELIMINAR = "delete";
    
	
    private String dtoPackage;
    private String objName ;
    private String objId;
    /**
     * Names of the key fields; buildDinamicQuery reads them by position through getObjIdIndex, so
     * the indices it receives must stay below this array's length.
     */
    private String [] objKeyId;
    private String objAlias;
    private String objPojo;
    private String objView;
    private String mensaje;
	/**
	 * Parameters and matching Hibernate types read by findObjectByQuery, which passes them on as
	 * they are; they must be set before that call.
	 */
	private Object[] params;
	private Type[] types ;
    private boolean isDebug=false;
    private String sQuery;
    /**
     * Alias counter shared by findDataFETCHByDTO and its recursive helper; it is reset at the
     * start of each Criteria build so aliases come out as a1, a2, … within one query.
     */
    private int contAlias;
    
    private static final String SL = "\r\n";
	private static final String PRE = "(";
	private static final String POS =")";
	/**
	 * Title used when a lookup returns no rows; it appears in both the opening and closing lines
	 * of the logged block.
	 */
	private static final String TITULO_CERO_REGISTROS = "PERSISTENCE MESSAGE, 0 REGISTROS";
	private static final String INICIO="************ INICIO ";
	private static final String ACCION_SELECT = "************ ACCION: select";
	private static final String SECCION_QUERY = "************ QUERY";
	private static final String SECCION_PARAMETROS = "************ PARAMETROS";
	private static final String SECCION_TIPOS = "************ TIPOS";
	private static final String FIN = "************ FIN "; 
	private static final String ASTERISCOS= " ************";

    //Encapsulando el String que contiene donde estan las clases DTO
    protected String getDtoPackage() {
        return dtoPackage;
    }
    protected void setDtoPackage(String dtoPackageString) {
        this.dtoPackage = dtoPackageString;
    }    
	
    //Encapsulando el String que contiene el nombre del obj Ejemplo: Legajos  
    protected String getObjAlias() {
        return objAlias;
    }
    protected void setObjAlias(String objAliasVoid) {
        this.objAlias = objAliasVoid;
    }
    //Encapsulando el String que contiene el nombre del campo Id Ejemplo: si es 
    //Legajo el campo de la BD puede ser codigo o IDLEGA. 
    protected String getObjId() {
        return objId;
    }
    protected String getObjIdIndex(int index){
    	return objKeyId[index];
    }
    protected void setObjId(String objIdVoid) {
        this.objId = objIdVoid;
    }
    //Encapsulando los nombres de los campos que forman la clave del objeto
    protected String[] getObjKeyId() {
        return objKeyId;
    }
   
    /**
     * Copies the array element by element, so later changes to the caller's array do not change
     * the stored key names; a null argument throws NullPointerException.
     */
    protected void setObjKeyId(String[] keyID) {
    	this.objKeyId = new String[keyID.length];
    	for(int i=0;i<keyID.length;i++){
    		objKeyId[i]=keyID[i];
    	}
    }    
    
    //Encapsulando el String que contiene el Nombre del Objeto EJ: xxxx_dto.Legajo 
    protected String getObjName() {
        return objName;
    }
    protected void setObjName(String objNameVoid) {
        this.objName = objNameVoid;
    }
    protected String getObjPojo() {
        return objPojo;
    }
    protected void setObjPojo(String objPojoVoid) {
        this.objPojo = objPojoVoid;
    }
    protected String getObjView() {
        return objView;
    }
    protected void setObjView(String objViewVoid) {
        this.objView = objViewVoid;
    }
    
    protected String getMensaje(){
    	return mensaje;
    }

    protected void setMensaje(String mensaje){
    	this.mensaje=mensaje;
    }
    
    protected Object[] getParams(){
    	return params;
    }
    protected void setParams(Object[] params){
    	this.params=params;
    }
    
    protected Type[] getTypes(){
    	return types;
    }
    protected void setTypes(Type[] types){
    	this.types=types;
    }    
    
    protected boolean isIsdebug(){
    	return isDebug;
    }
    
    protected void setIsdebug(boolean isDebug){
    	this.isDebug=isDebug;
    }
    
	protected boolean getIsdebug(){
		return isDebug;
	}

    protected String getSquery(){
    	return sQuery;
    }
    protected void setSquery(String query){
    	this.sQuery=query;
    }    
    
	public void create(Object objeto) throws GeneradorExportacionException {
	    executeDML(objeto,CREAR);
	}
	
	public void delete(Object objeto) throws GeneradorExportacionException
	{
		executeDML(objeto,ELIMINAR);
	}
	  
	public void update(Object objeto) throws GeneradorExportacionException {
		executeDML(objeto,ACTUALIZAR);
	}
	  
	/**
	 * Any stipo other than the three constants performs no save, update or delete, but the flush
	 * still runs. Flushing here sends pending SQL inside the try, so database failures are logged
	 * and wrapped with objeto.toString() as the message.
	 */
	private void executeDML(Object objeto,String stipo) throws GeneradorExportacionException
	{
		  try { 
			  if (stipo.equals(ELIMINAR)){
				  getHibernateTemplate().delete(objeto);
			  }else if (stipo.equals(CREAR)){
				  getHibernateTemplate().save(objeto);
			  }else if (stipo.equals(ACTUALIZAR)){
				  getHibernateTemplate().update(objeto);
			  }
			  getHibernateTemplate().flush();

		  }catch (Exception ex){
			  LogFramework.getLogger().error("Error",ex);		    
			  throw new GeneradorExportacionException (objeto.toString(),ex);
		  }
	   }
		
	/**
	 * A GeneradorExportacionException from the lookup is rethrown unchanged so it is not wrapped
	 * twice; any other exception is logged at info level with getErrorMessage and then wrapped.
	 */
	protected Object findObject(Object param, Type type, String query) throws GeneradorExportacionException
	 {
		 try {
			 Object[] params = {param};
			 Type[] types = {type};
			 return findFirstObjet(query, params, types);
		 } catch (GeneradorExportacionException ex) {
			 throw ex;
		 }catch (Exception ex){
			  LogFramework.getLogger().info(getErrorMessage(ex));
			  throw new GeneradorExportacionException (ex);
		 }
	}

	 /**
	  * params must not be null, because its length picks between the parameterized and the plain
	  * find; a NullPointerException would be wrapped with the query text. types are not sent to
	  * Hibernate and are only shown in the empty-result log.
	  */
	 public Collection findObjets(String query,Object[] params,Type[] types) throws GeneradorExportacionException{
		 try{
			 Collection lista=null;
			 if (params.length>0){
				 lista=getHibernateTemplate().find(query,params);
			 }else{
				 lista=getHibernateTemplate().find(query);
			 }
			 // An empty result is logged but still returned as it is, not turned into null.
			 if ((lista == null) || (lista.size() == 0))
			 {					
				imprimeQuery(query,params,types,getMensaje(),TITULO_CERO_REGISTROS);
			 }
			 return lista;
		 }catch(Exception ex){
			 throw new GeneradorExportacionException(query,ex); 
		 }
	 }

	/**
	 * Returns null when nothing matches, otherwise the first element in the list's own order; any
	 * further rows are ignored.
	 */
	public Object findFirstObjet(String query,Object[] params,Type[] types) throws GeneradorExportacionException{
		 Collection col = findObjets(query,params,types);
		 if ((col == null) || (col.size() == 0)){
			 return null;
		 }else{
			 return col.toArray()[0];
		 }

	}
	/**
	 * The map's "objetos" entry holds the remaining parameters and its "indices" entry is used to
	 * drop types at the same positions, so params and types stay aligned. The query text is used
	 * unchanged, so its placeholders must match the parameters left after removal.
	 */
	protected Collection findObjetsWithNullParams(String query,Object[] params,Type[] types) throws GeneradorExportacionException{
		try {
			//Quitando los parametros null y sus tipos
			HashMap map=ConverterUtil.removeObjectNull(params);
			params=(Object[])map.get("objetos");
			types=ConverterUtil.arrayObjectToArrayHibernateType(ConverterUtil.removeObjectsByIndex(types,(Collection)map.get("indices")));
	        return findObjets(query,params,types);
		}catch (Exception e) {
			throw new GeneradorExportacionException(e);
		}
	}
	
	/**
	 * The same "indices" collection decides both which types are dropped and which key fields from
	 * objKeyId get a "= ?" condition. The caller's query text is appended after that generated
	 * where clause.
	 */
	protected Collection findObjetsBuildQueryWithNullParams(String query,Object[] params,Type[] types) throws GeneradorExportacionException{
		try {
			//Colocar query dinamico para objetos null
			HashMap map=ConverterUtil.removeObjectNull(params);
			params=(Object[])map.get("objetos");
			types=ConverterUtil.arrayObjectToArrayHibernateType(ConverterUtil.removeObjectsByIndex(types,(Collection)map.get("indices")));
			String squery=buildDinamicQuery((Collection)map.get("indices"));
			squery+=query;
	        return findObjets(squery,params,types);
		}catch (Exception e) {
			throw new GeneradorExportacionException(e);
		}
	}	
	
	/**
	 * Example: view "from Legajo l", alias "l", objKeyId {"codigo","estado"} and indices [0,1]
	 * give "from Legajo l where l.codigo = ?  and l.estado = ? ". An empty collection leaves just
	 * the view plus " where ". An out-of-range index throws and is wrapped.
	 */
	protected String buildDinamicQuery(Collection colIndex) throws GeneradorExportacionException{
		try {
			String resultQuery=getObjView() + " where ";
			Integer[] vIndex=ConverterUtil.arrayObjectToArrayInteger(colIndex.toArray());
			for (int i=0;i < vIndex.length; i++ ){
			   //Agrega los ands de acuerdo a las columnas agregadas
			   if (i==0){
			     resultQuery+=getObjAlias() + "." + getObjIdIndex(vIndex[i]) + " = ? ";
			   }else{
			     resultQuery+=" and " + getObjAlias() + "." + getObjIdIndex(vIndex[i]) + " = ? ";
			   }			   
			}
			return resultQuery;		
		}catch (Exception e) {
			throw new GeneradorExportacionException(e);
		}     		
	}	
	
	/**
	 * Empty arrays make findObjets take the plain find branch, and the log then shows "NO PARAMS".
	 */
	public Collection findObjets(String query) throws GeneradorExportacionException{
		 Object[] params =  new Object[0];
	   	 Type[] types = new Type[0];
		 return findObjets(query,params,types);
	 }

	
	/**
	 * Reads the params and types fields set earlier through setParams and setTypes. A null params
	 * array fails inside findObjets.
	 */
	protected Object findObjectByQuery(String query) throws GeneradorExportacionException
	 {
		 Object[] params = getParams();
		 Type[] types = getTypes();
		 return findFirstObjet(query, params, types);
	 }

	/**
	 * The message joins the current time, the alias, the current mensaje, the exception class and
	 * the exception message, separated by ": ".
	 */
	private String getErrorMessage(Exception ex)
	 {
		 return new java.util.Date() + ": Excepcion en: " + getObjAlias() + ": " + getMensaje() + ": "+ ex.getClass().getName() + ": " +ex.getMessage();
	 }
	 /**
	  * Example: alias "l" and fields {"codigo","estado"} give "<view> where l.codigo = ? and
	  * l.estado = ?". An empty array leaves a trailing " where ", which is not a complete clause.
	  */
	 protected final String getSimpleQueryByFieldsArray(  Object[] fields)
	 {
		 String query = this.getObjView() + " where " ;
		 for(int i = 0; i < fields.length ; i++)
		 {
			 if (i > 0)
			 {
				 query += " and " ;
			 }
			 query += this.getObjAlias() + "." + fields[i] + " = ?" ;
		 }
		 return query ;
	 }

	 /**
	  * orden is appended verbatim after " order by ", so it must already be valid HQL ordering
	  * text.
	  */
	 protected final String getSimpleQueryByFieldsArray( Object[] fields, String orden)
	 {
		 return getSimpleQueryByFieldsArray(fields) + " order by " + orden ;
	 }	
	 /**
	  * Each value is prefixed with ":(index)" and no separator. For example, {"A", 5, null}
	  * becomes ":(0)A:(1)5:(2)null". A null or empty array yields "NO PARAMS".
	  */
	 private static final String parametrosAString(Object [] params) {
			StringBuffer sf = new StringBuffer();
			if (params == null || params.length == 0) {
				return "NO PARAMS";
			}
			for (int i = 0; i < params.length; i++) {
				sf.append(":" + PRE).append(i).append(POS);
				if (params[i] == null) {
					sf.append("null");
				} else if (params[i] instanceof String) {
					sf.append((String)params[i]);
				} else if (params[i] instanceof Integer) {
					sf.append((Integer)params[i]);
				}  else if (params[i] instanceof Long) {
					sf.append((Long)params[i]);
				} else if (params[i] instanceof Date) {
					sf.append((Date)params[i]);
				} else {
					sf.append(params[i]);
				}
			}
			return  sf.toString();		
		}

	/**
	 * Compares by identity with each type's shared INSTANCE, so a different instance of the same
	 * type prints through its toString instead of the short label.
	 */
	private static final String tiposAString(Type [] types) {
		StringBuffer sf = new StringBuffer();
		if (types == null || types.length == 0) {
			return "NO PARAMS";
		}
		for (int i = 0; i < types.length; i++) {
			sf.append(":" + PRE +i+ POS);
			if (types[i] == null) {
				sf.append("null");
			} else if (types[i] == StringType.INSTANCE) {
				sf.append("STRING");
			} else if (types[i] == IntegerType.INSTANCE) {
				sf.append("INTEGER");
			}  else if (types[i] == LongType.INSTANCE) {
				sf.append("LONG");
			} else if (types[i] == DateType.INSTANCE) {
				sf.append("DATE");
			} else {
				sf.append(types[i]);
			}
		}
		return  sf.toString();		
	}
	 /**
	  * A message longer than 50 characters keeps only its last 50, and every log line is prefixed
	  * with "(msg)". Any exception while building the text is swallowed, so logging never
	  * interrupts the lookup that called it.
	  */
	 private static final void imprimeQuery(String query,Object [] params, Type [] types,String msg,String titulo)
	 {
			if (msg != null && msg.length() > 50){
				msg = msg.substring(msg.length()-50);
			}
			StringBuffer sf = new StringBuffer();
			try{
				sf.append(PRE).append(msg).append(POS).append(INICIO).append(titulo).append(ASTERISCOS).append(SL);
				sf.append(PRE).append(msg).append(POS).append(ACCION_SELECT).append(SL);
				sf.append(PRE).append(msg).append(POS).append(SECCION_QUERY).append(ASTERISCOS).append(SL);
				sf.append(PRE).append(msg).append(POS).append(query).append(SL);
				sf.append(PRE).append(msg).append(POS).append(SECCION_PARAMETROS).append(ASTERISCOS).append(SL);
				sf.append(PRE).append(msg).append(POS).append(parametrosAString(params)).append(SL);
				sf.append(PRE).append(msg).append(POS).append(SECCION_TIPOS).append(ASTERISCOS).append(SL);
				sf.append(PRE).append(msg).append(POS).append(tiposAString(types)).append(SL);
				sf.append(PRE).append(msg).append(POS).append(FIN).append(titulo).append(ASTERISCOS).append(SL);
				LogFramework.getLogger().info(sf.toString());						
			}catch (Exception ne)
			{
				//el mensaje no fue formado por que los parametros adjuntados no son completos
			}
	 }	
	/**
	 * Uses the session from getSession, and wraps any failure with ERROR_CAPAS; createQuery below
	 * follows the same pattern.
	 */
	protected Criteria createCriteria(Class clase) throws GeneradorExportacionException{
		try{
			return this.getSession().createCriteria(clase);
		}catch(Exception ex){
			throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_CAPAS,ex);
		}
	}

	protected Query createQuery(String query) throws GeneradorExportacionException{
		try{
			return this.getSession().createQuery(query);
		}catch(Exception ex){
			throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_CAPAS,ex);
		}
	}

	/**
	 * Builds a query by example. Each simple field with a non-null, non-empty value becomes an
	 * equality restriction, and each composite-id property is restricted as "field.property". Each
	 * non-null related object gets a numbered alias, as do its related children at every depth.
	 * Values are read through getters named "get" plus the field name with its first letter
	 * capitalized. A missing getter throws, and the error is wrapped with ERROR_METODO_HIBERNATE.
	 */
	protected Collection findDataFETCHByDTO(Object dto) throws GeneradorExportacionException  {
		String primeraLetra=null;
		String metodo=null;
		Object dato=null;
		Object datoID=null;
		Map referencias=new HashMap();
		this.contAlias=0;
		try{

			// This exception is thrown inside the try, so the catch below wraps it again with the
			// same constant.
			if (dto==null) throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_METODO_HIBERNATE);
			
			Criteria busqueda=this.getSession().createCriteria(dto.getClass());
			
			Field[] campos=dto.getClass().getDeclaredFields();
			
			for (int i =0; i < campos.length; i++){
				//Los campos estaticos (serialVersionUID) no son columnas
				if (Modifier.isStatic(campos[i].getModifiers())) continue;
				//Buscando todos los campos que sean diferentes de los dto porque los dto son relaciones
				//y provocan que las condiciones del where se apliquen sobre estas tablas relacionadas
				//y no sobre la tabla planteada para la consulta
				if (campos[i].getType().getPackage() == null || !campos[i].getType().getPackage().getName().endsWith("dto")){
					// A field whose type's package ends in "id" is treated as a composite key. Its
					// values are always read through getId(), whatever the field is called.
					// Example: field "id" holding codigo=5 adds the restriction "id.codigo" = 5.
					if (campos[i].getType().getPackage() != null && campos[i].getType().getPackage().getName().endsWith("id")){					
						datoID=dto.getClass().getMethod("getId",null).invoke(dto,null);
						if (datoID!=null){							
							Field[] camposID=datoID.getClass().getDeclaredFields(); 
							for(int j =0; j < camposID.length; j++){
								if (Modifier.isStatic(camposID[j].getModifiers())) continue;
								primeraLetra=camposID[j].getName().substring(0,1);
								metodo="get" + primeraLetra.toUpperCase() + camposID[j].getName().substring(1);
								dato=datoID.getClass().getMethod(metodo,null).invoke(datoID,null);
								// Empty strings are treated as unset, the same as null, and add no
								// restriction.
								if (dato!=null && !dato.equals("")){
									//Agregando dinamicamente las condiciones independiente del tipo que sea
									busqueda.add(Restrictions.eq(campos[i].getName() + "." + camposID[j].getName(),dato));
								}								
							}
						}
					}else{
				        primeraLetra=campos[i].getName().substring(0,1);
						metodo="get" + primeraLetra.toUpperCase() + campos[i].getName().substring(1);
						dato=dto.getClass().getMethod(metodo,null).invoke(dto,null);
						if (dato!=null && !dato.equals("")){
							//Agregando dinamicamente las condiciones independiente del tipo que sea
							busqueda.add(Restrictions.eq(campos[i].getName(),dato));
						}
					}
				}else{
			        primeraLetra=campos[i].getName().substring(0,1);
					metodo="get" + primeraLetra.toUpperCase() + campos[i].getName().substring(1);
					dato=dto.getClass().getMethod(metodo,null).invoke(dto,null);
					// For a related object, only an alias is registered. Its own values are not
					// turned into restrictions here.
					if(dato!=null){
						GeneradorExportacionMSGSystem.print("Campo Relacion Solicitado:" + campos[i].getName());
						this.contAlias++;
						// Key N maps to "path:aN". For example, a field "cliente" gets key 1 and
						// the value "cliente:a1"; a child "ciudad" found inside it would get key 2
						// and "a1.ciudad:a2".
						referencias.put(new Integer(this.contAlias),campos[i].getName() + ":" + "a" + this.contAlias);
						obtenerReferenciasInternasDTO(dato,"a" + this.contAlias,referencias);						
					}										
				}				
			}
			
			// A parent receives its number before its children are visited, so its key is lower
			// than theirs. Creating aliases in ascending key order therefore defines each parent
			// alias before a child path uses it.
			if(referencias.size()>0){
				Collection lista = referencias.keySet();
				Collection clavesOrd = ColeccionesUtil.sort(lista,1);
				Iterator it = clavesOrd.iterator();
			    while (it.hasNext()){
			    	Integer llaveOrd = new Integer(it.next().toString());
			    	GeneradorExportacionMSGSystem.print("Llave:" + llaveOrd + " Valor: "+ referencias.get(llaveOrd));
			    	// Splits on ":". The first token is the association path, and the second is
			    	// the alias given to createAlias.
			    	Tokenizer llave = new Tokenizer(referencias.get(llaveOrd).toString(),":",false);
			    	busqueda.createAlias(llave.nextToken(),llave.nextToken());
			    }
			}
			
			//Rescatar todos los datos de acuerdo a la busqueda en la tabla		
			Collection col = busqueda.list();
			// Unlike findObjets, an empty result is returned as null, so callers must check for
			// null rather than for an empty collection.
			if ((col == null) || (col.size() == 0))
			{
				col=null;
			}
			return col;
		}catch (Exception e){
			LogFramework.getLogger().error("Error",e);
			throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_METODO_HIBERNATE,e);
		}
	}
	
	/**
	 * Walks only fields whose type's package ends in "dto". For each non-null value it registers
	 * an alias under the parent's alias and recurses into that value, advancing the shared counter
	 * each time. A null dtoInt adds nothing.
	 */
	private void obtenerReferenciasInternasDTO(Object dtoInt, String referencia, Map mapeo) throws GeneradorExportacionException {
		if (dtoInt==null) return;
		
		String primeraLetraInt = null;
		String metodoInt = null;
		Object datoInt = null;
		boolean tieneRelaciones = false;

		try {			
			Field[] camposInternos = dtoInt.getClass().getDeclaredFields();
			for (int ii = 0; ii < camposInternos.length; ii++) {
				//Buscando los campos que son dto, es decir relaciones, para agregar sus alias
				if (camposInternos[ii].getType().getPackage() != null && camposInternos[ii].getType().getPackage().getName().endsWith("dto")){
					primeraLetraInt = camposInternos[ii].getName().substring(0, 1);
					metodoInt = "get" + primeraLetraInt.toUpperCase()	+ camposInternos[ii].getName().substring(1);
					datoInt = dtoInt.getClass().getMethod(metodoInt, null).invoke(dtoInt,null);
					if (datoInt != null) {
						tieneRelaciones = true;
						GeneradorExportacionMSGSystem.print("Campo Relacion Solicitado Hijo:" + camposInternos[ii].getName());
						this.contAlias++;					
						// Example: with referencia "a1" and a field "ciudad" when the counter
						// becomes 2, the entry 2 → "a1.ciudad:a2" is stored.
						mapeo.put(new Integer(this.contAlias),referencia + "."	+ camposInternos[ii].getName() + ":" + "a" + this.contAlias);
						obtenerReferenciasInternasDTO(datoInt,"a" + this.contAlias,mapeo);
					}
				}				
			}
			if (tieneRelaciones){
				return;
			}
		} catch (Exception e) {
			throw new GeneradorExportacionException(GeneradorExportacionConstantes.ERROR_METODO_HIBERNATE,e);
		}
	}
}
