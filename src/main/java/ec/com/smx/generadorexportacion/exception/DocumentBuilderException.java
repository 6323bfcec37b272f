/*
 * Unchecked exception offering the four usual constructor forms, each passing its arguments
 * straight to RuntimeException; being a RuntimeException, it needs no throws clause.
 */
package ec.com.smx.generadorexportacion.exception;

public class DocumentBuilderException extends RuntimeException {

    public DocumentBuilderException() {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public DocumentBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public DocumentBuilderException(String message){
        super(message);
    }

    /**
     * @param cause
     */
    public DocumentBuilderException(Throwable cause) {
        super(cause);
    }

}
