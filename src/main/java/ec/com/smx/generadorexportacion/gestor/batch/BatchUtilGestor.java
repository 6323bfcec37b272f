/*
 * Launches Spring Batch jobs through an injected JobLauncher after turning a caller's parameter
 * map into Spring Batch JobParameters. The two entry points differ only in how they convert
 * values: one takes string values and drops empty ones, the other dispatches on each value's
 * runtime type. Both run the job and log the exit status the launcher reports. Both rethrow the
 * four checked launch exceptions as FrameworkException with the original as cause. setJobLauncher
 * must be called before either method, since both dereference the launcher.
 */
package ec.com.smx.generadorexportacion.gestor.batch;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.exception.FrameworkException;
import ec.com.smx.generadorexportacion.spring.batch.core.ExtendedJobParameter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;

/**
 * Gestor que permite la lanzar Batchs.
 *
 */
public class BatchUtilGestor implements IBatchUtilGestor {

    /**
     * Shared by both launch methods; it stays null until setJobLauncher runs.
     */
    private JobLauncher jobLauncher;
    
    /**
	 * @return the jobLauncher
	 */	
	public JobLauncher getJobLauncher(){
		return jobLauncher;
	}

	/**
	 * @param jobLauncher the jobLauncher to set
	 */
	public void setJobLauncher(final JobLauncher jobLauncher){
		this.jobLauncher = jobLauncher;
	}

	@Override
    public void generarArchivoPlanoConfigurable(Job generarArchivoJob, Map<String, String> parametros) 
            throws FrameworkException {
        try {
            // A null parametros map yields an empty JobParameters, so the job runs with no
            // parameters.
            Map<String, JobParameter> parametrosJob = new HashMap<String, JobParameter>();
            if (parametros != null) {
                for (Map.Entry<String, String> elemento : parametros.entrySet()) {
                	LogFramework.getLogger().info("Key = " + elemento.getKey() + ", Value = " + elemento.getValue());
                    // Null and empty values are skipped, so their keys are absent from the job's
                    // parameters; for {a=x, b=""} only a is passed. Spring Batch identifies a job
                    // instance by its parameters, so dropping a key can make two calls resolve to
                    // the same instance.
                    if (StringUtils.isNotEmpty(elemento.getValue())){
                        parametrosJob.put(elemento.getKey(), new JobParameter(elemento.getValue()));
                    }
                }
            }
            // Spring Batch matches these parameters against earlier instances, which is where the
            // already-running, already-complete and restart exceptions below come from.
            JobExecution jobExecution = jobLauncher.run(generarArchivoJob, new JobParameters(parametrosJob));
            LogFramework.getLogger().info("El trabajo ha finalizado con los valores: {}", jobExecution.getExitStatus().toString());
        } catch (JobExecutionAlreadyRunningException e) {
            // Only these four checked exceptions are translated; runtime exceptions from the
            // launcher or the job propagate unwrapped.
            throw new FrameworkException("Ya existe un trabajo ejecutandose actualmente", e);
        } catch (JobRestartException e) {
            throw new FrameworkException("Error al reiniciar el trabajo", e);
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new FrameworkException("El trabajo ya se encuentra finalizado anteriormente", e);
        } catch (JobParametersInvalidException e) {
            throw new FrameworkException("Los parametros son iv\u00ef\u00bf\u00bdlidos", e);
        }
    }
	
	@Override
	public void ejecutarJob(Job generarArchivoJob, Map<String, Object> parametros) throws FrameworkException {
	    try {
	        Map<String, JobParameter> parametrosJob = new HashMap<String, JobParameter>();
	        if (parametros != null) {
	            for (Map.Entry<String, Object> elemento : parametros.entrySet()) {
	                // Values that already are JobParameters, ExtendedJobParameter included, are
	                // passed through as they are, so callers can build the parameter themselves.
	                if (elemento.getValue() instanceof ExtendedJobParameter
	                		|| elemento.getValue() instanceof JobParameter) {
	                	parametrosJob.put(elemento.getKey(), (JobParameter) elemento.getValue());
	                } else {
		                // Long, String, Date and Double map to the matching JobParameter
		                // constructors; other numeric types such as Integer are not converted here
		                // and fall to the last branch.
		                if (elemento.getValue() instanceof Long){
		                	parametrosJob.put(elemento.getKey(), new JobParameter((Long) elemento.getValue()));
		                } else if (elemento.getValue() instanceof String){
		                	parametrosJob.put(elemento.getKey(), new JobParameter((String) elemento.getValue()));
		                } else if (elemento.getValue() instanceof Date){
		                	parametrosJob.put(elemento.getKey(), new JobParameter((Date) elemento.getValue()));
		                } else if (elemento.getValue() instanceof Double){
		                	parametrosJob.put(elemento.getKey(), new JobParameter((Double) elemento.getValue()));
		                } else {
		                	// Every other value, null included, is cast to Serializable and
		                	// wrapped. A value that is not Serializable fails here with
		                	// ClassCastException, which none of the catches handles, so it reaches
		                	// the caller unwrapped.
		                	parametrosJob.put(elemento.getKey(), new ExtendedJobParameter((Serializable) elemento.getValue()));
		                }
	                }
	            }
	        }
	        JobExecution jobExecution = jobLauncher.run(generarArchivoJob, new JobParameters(parametrosJob));
	        LogFramework.getLogger().info("El trabajo ha finalizado con los valores: {}", jobExecution.getExitStatus().toString());
	    } catch (JobExecutionAlreadyRunningException e) {
	        throw new FrameworkException("Ya existe un trabajo ejecutandose actualmente", e);
	    } catch (JobRestartException e) {
	        throw new FrameworkException("Error al reiniciar el trabajo", e);
	    } catch (JobInstanceAlreadyCompleteException e) {
	        throw new FrameworkException("El trabajo ya se encuentra finalizado anteriormente", e);
	    } catch (JobParametersInvalidException e) {
	        throw new FrameworkException("Los parametros son invalidos", e);
	    }
	}
    
	
}
