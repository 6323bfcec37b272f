/*
 * Checked exception raised by the factory and the file-exchange contract; its four constructors
 * pass message and cause straight to Exception, so callers must catch or declare it.
 */
package ec.com.smx.generadorexportacion.exception;

public class GeneradorExportacionException extends Exception {

	private static final long serialVersionUID = 579410604311277830L;

	public GeneradorExportacionException(){
		super();
	}
	/**
	 * @param message
	 */
	public GeneradorExportacionException(String message){
		super(message);
	}
	
	/**
	 * @param message
	 * @param throwable
	 */
	public GeneradorExportacionException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	/**
	 * @param throwable
	 */
	public GeneradorExportacionException(Throwable throwable) {
		super(throwable);
	}
	
}
