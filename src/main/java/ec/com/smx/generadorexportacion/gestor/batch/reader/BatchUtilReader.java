package ec.com.smx.generadorexportacion.gestor.batch.reader;

import java.util.List;

import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemStreamException;
import org.springframework.batch.item.ItemStreamSupport;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.support.ListItemReader;

/**
 * Reader generico para procesos batch que permite itinerar listas de objetos (DTOs).
 *
 * @param <T> objeto (DTO).
 */

public class BatchUtilReader<T> extends ItemStreamSupport implements ItemReader<T> {
    
    private ListItemReader<T> listaItems = null;
    private IBatchEntidad utilReaderGestor;
    
    /**
     * @return the utilReaderGestor
     */
    public IBatchEntidad getUtilReaderGestor() {
        return utilReaderGestor;
    }
    
    /**
     * @param utilReaderGestor the utilReaderGestor to set
     */
    public void setUtilReaderGestor(final IBatchEntidad utilReaderGestor) {
        this.utilReaderGestor = utilReaderGestor;
    }
    
    @Override
    public void open(final ExecutionContext executionContext) throws ItemStreamException {
        // The whole list is loaded once, when the stream opens. read before open finds listaItems
        // still null. The execution context is ignored, so a restart begins again at the first
        // item.
        List<T> listaResultante = (List) getUtilReaderGestor().obtenerListaObjetos();
        listaItems = new ListItemReader<T>(listaResultante);
    }
    
    /**
     * Retorna el siguiente objeto (DTO).
     *
     * @return un objeto (DTO).
     * @throws Exception error.
     * @throws UnexpectedInputException error.
     * @throws ParseException error.
     * @throws NonTransientResourceException error.
     */
    public T read() throws Exception, UnexpectedInputException, ParseException, NonTransientResourceException {
        // Returns null once the list is exhausted, which ends the step's input.
        return listaItems.read();
    }
    
}
