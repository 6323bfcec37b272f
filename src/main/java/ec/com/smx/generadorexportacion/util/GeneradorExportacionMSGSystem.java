/*
 * Forwards messages to the logger returned by LogFramework.getLogger(), mapping each method onto
 * info, warn, error or debug. There are two families: static print overloads, and instance methods
 * that need an object of this class. A switch value is read from the resource once, when the class
 * loads, and is checked again on each isSystemOutPrintEnable call.
 */
package ec.com.smx.generadorexportacion.util;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.generadorexportacion.recurso.GeneradorExportacionMessages;

public class GeneradorExportacionMSGSystem {
	
	private static final String SNIVEL_ERROR = "ERROR";
	private static String sMsgSystem = GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.msg.system");
	/**
	 * Never assigned after initialization, so getNivel always returns the empty string.
	 */
	private static String sNivel = "";

	public static final String getNivel(){
		return sNivel; 
	}
	
	/**
	 * Compares the value read at class load with the "systemON" resource value, which is looked up
	 * on every call. A later change to the resource does not change sMsgSystem.
	 */
	public static Boolean isSystemOutPrintEnable(){
		Boolean bol = new Boolean(false);
		if(sMsgSystem.equals(GeneradorExportacionMessages.getString("ec.com.smx.generadorexportacion.commons.msg.systemON"))){
			bol = new Boolean(true); 
		}		
		return bol;
	}
	

	public static void print(String mensaje){
		LogFramework.getLogger().info(mensaje);
	}
	

	/**
	 * Calls toString itself, so a null msg throws NullPointerException before anything is logged.
	 */
	public static void print(Object msg){
		LogFramework.getLogger().info(msg.toString());
	}

	public static void print(Exception msg){
		LogFramework.getLogger().error("Exception", msg);
	}
	
	public final void printError(String mensaje ){
		LogFramework.getLogger().error(mensaje);
	}
	
	public final void printError(Object obj){
		// Passes obj as an argument to a "{}" pattern instead of calling toString, so this method
		// does not dereference obj.
		LogFramework.getLogger().error("{}", obj);
	}
	
	public final void printError(Throwable excepcion){
		LogFramework.getLogger().error("ERROR", excepcion);
	}
	
	public final void printInfo(String mensaje ){
		LogFramework.getLogger().info(mensaje);
	}
	
	/**
	 * These Object overloads call toString, so a null argument throws NullPointerException.
	 */
	public final void printInfo(Object obj){
		LogFramework.getLogger().info(obj.toString());
	}
	
	public final void printAlert(String mensaje ){
		LogFramework.getLogger().warn(mensaje);
	}
	
	public final void printAlert(Object obj){
		LogFramework.getLogger().warn(obj.toString());
	}
	
	public final void printDebug(String mensaje ){
		LogFramework.getLogger().debug(mensaje);
	}
	
	public final void printDebug(Object obj){
		LogFramework.getLogger().debug(obj.toString());
	}
}
