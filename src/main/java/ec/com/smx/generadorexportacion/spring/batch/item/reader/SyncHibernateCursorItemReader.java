/*
 * Hibernate cursor reader whose doRead is serialized on a lock owned by this instance, so threads
 * sharing one reader take rows one at a time.
 */
package ec.com.smx.generadorexportacion.spring.batch.item.reader;

import org.springframework.batch.item.database.HibernateCursorItemReader;

public class SyncHibernateCursorItemReader<T> extends HibernateCursorItemReader<T> {

    private Object  blocker = new Object();

    @Override
    protected T doRead() throws Exception {
        synchronized (blocker) {
            return super.doRead();
        }
    }

}
