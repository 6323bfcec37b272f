/*
 * Lazily builds one Spring application context from five XML context locations and hands out its
 * beans. A static initializer attempts the build when the class loads. A failure there is logged
 * and swallowed, and because the static field stays null, each later call to getBean or
 * getBeanDefinitions reruns activaFactory, which retries and rethrows the wrapped cause.
 * getConnection goes through getBean to reach the Hibernate session factory's data source.
 */
package ec.com.smx.generadorexportacion.factory;

import ec.com.kruger.utilitario.dao.commons.constants.DaoFactoryConstants;
import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.resources.FrameworkMessages;
import ec.com.smx.generadorexportacion.dto.id.FormatoID;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;
import ec.com.smx.generadorexportacion.servicio.GeneradorExportacionS;

import java.sql.Connection;

import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

public class GeneradorExportacionFactory {
	
	private static ApplicationContext factory = null;
	
	static {
		try {
			activaFactory();
		} catch (GeneradorExportacionException sarExcepcion) {
			// ya registrado; getBean lo reintenta y lanza la causa
		}
	}

	/**
	 * Declared after the static block, so this initializer runs later and resets the path stored
	 * during the class-loading build to an empty string; only activaFactory reads it, and only
	 * after assigning it.
	 */
	private static String pathXml = "";

	private static void activaFactory() throws GeneradorExportacionException {
		try {
			if (factory == null) {
				pathXml = GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.contextpath");
				String pathXmlDataSource = GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.contextpath.datasource");
				String frameworkPathXml = FrameworkMessages.getString("ec.com.smx.framework.persistence.security.contextpath");
				// Locations load in this order; under Spring's default overriding, a bean name
				// defined again in a later file replaces the earlier definition.
				factory = new ClassPathXmlApplicationContext(new String[]{pathXml, pathXmlDataSource, frameworkPathXml, FrameworkMessages.getString("ec.com.smx.framework.spring.contextpath.sequences"), DaoFactoryConstants.SEQUENCE_CONTEXTPATH});
			}
		} catch (Exception sarExcepcion) {
			LogFramework.getLogger().info("Excepcion al generar factory:"+sarExcepcion.getMessage());
			LogFramework.getLogger().error("Error", sarExcepcion);
			throw new GeneradorExportacionException("Excepcion al generar factory", sarExcepcion);
		}
	}
	
	public static Object getBean (String bean) throws Exception {
		activaFactory();
	    return factory.getBean(bean);
	}

	public static final Connection getConnection() throws Exception {
		SessionFactory sessionFactory = (SessionFactory)GeneradorExportacionFactory.getBean("sessionFactory");
		// The caller owns the returned connection and must close it; a missing sessionFactory bean
		// or a failed context build surfaces as the thrown Exception.
		return SessionFactoryUtils.getDataSource(sessionFactory).getConnection();
	}

	/**
	 * Manual check that fetches three beans and calls inicializarRecepcion twice with identical
	 * arguments; any exception is only logged.
	 */
	public static void main(String[] args) {
		try {
			LogFramework.getLogger().info("Probando factory");
			Object generadorExportacion = GeneradorExportacionFactory.getBean("generadorExportacionS");
			Object monitorArchivos = GeneradorExportacionFactory.getBean("monitorArchivosGeServicioTrans");
			GeneradorExportacionS generadorExportacionServicioTrans = (GeneradorExportacionS) GeneradorExportacionFactory.getBean("generadorExportacionServicioTrans");

			LogFramework.getLogger().info("instancias OK"+generadorExportacion+"/"+monitorArchivos);
			
			FormatoID formatoID = new FormatoID();
			formatoID.setCodigoCompania(1);
			formatoID.setCodigoFormato("CREPEDORCOM");
			formatoID.setCodigoSistema("B2B");
			
			generadorExportacionServicioTrans.inicializarRecepcion(formatoID,"FRM0");
			generadorExportacionServicioTrans.inicializarRecepcion(formatoID,"FRM0");
		
		} catch (Exception sarExcepcion){
			LogFramework.getLogger().info(sarExcepcion.getMessage());
			LogFramework.getLogger().error("Error", sarExcepcion);
		}
	}
	
	public static String[] getBeanDefinitions(Class clase) throws GeneradorExportacionException {
		activaFactory();
		return factory.getBeanNamesForType(clase);
	}
}
