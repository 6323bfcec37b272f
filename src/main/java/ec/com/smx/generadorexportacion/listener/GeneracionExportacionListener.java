/*
 * Callback contract for an export send: one callback when an object is included, one when the send
 * finishes with its collection of objects, and one on error with the failing object and the
 * original Throwable. Each gets the EnvioDTO and a processing timestamp and may throw
 * GeneradorExportacionException.
 */
package ec.com.smx.generadorexportacion.listener;

import ec.com.smx.generadorexportacion.dto.EnvioDTO;
import ec.com.smx.generadorexportacion.exception.GeneradorExportacionException;

import java.util.Collection;
import java.util.Date;

public interface GeneracionExportacionListener {

	public void recibirNotificacionInclusionObjeto(EnvioDTO envioDTO, Object objeto, Date fechaHoraProceso) throws GeneradorExportacionException;
	public void recibirNotificacionFinalizacionExitosaEnvio(EnvioDTO envioDTO, Collection coleccionObjetos, Date fechaHoraProceso) throws GeneradorExportacionException;
	public void recibirNotificacionErrorEnvio(EnvioDTO envioDTO, Collection coleccionObjetos, Object objetoConError, Throwable errorOriginal, Date fechaHoraProceso) throws GeneradorExportacionException;

}
