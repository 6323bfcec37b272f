/*
 * Empty marker interface that the transImportarDatos overloads of GeneradorExportacionS accept as
 * their listener type.
 */
package ec.com.smx.generadorexportacion.listener;

public interface ImportacionListener {
}
