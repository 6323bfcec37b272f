package ec.com.smx.generadorexportacion.util;

import org.springframework.batch.core.step.item.ChunkOrientedTasklet;
import org.springframework.batch.core.step.item.SimpleChunkProcessor;
import org.springframework.batch.core.step.item.SimpleChunkProvider;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.support.PassThroughItemProcessor;
import org.springframework.batch.repeat.RepeatOperations;
import org.springframework.batch.repeat.support.RepeatTemplate;

/**
 * Chunk tasklet built from a reader and writer. The reader goes into a SimpleChunkProvider and the
 * processor plus writer into a SimpleChunkProcessor.
 */
public class ChunkOrientedTaskletSupport<T> extends ChunkOrientedTasklet<T> {
	
	/**
	 * One RepeatTemplate shared by every instance built through the two-argument constructor.
	 */
	private static final RepeatTemplate REPEAT_TEMPLATE = new RepeatTemplate();

	public ChunkOrientedTaskletSupport(ItemReader<T> itemReader, ItemWriter<T> itemWriter) {
		this(itemReader, itemWriter, REPEAT_TEMPLATE);
	}

	public ChunkOrientedTaskletSupport(ItemReader<T> itemReader, ItemProcessor<T, T> itemProcessor, ItemWriter<T> itemWriter, RepeatOperations repeatOperations) {
		super(new SimpleChunkProvider(itemReader, repeatOperations), new SimpleChunkProcessor(itemProcessor, itemWriter));
	}
	
	/**
	 * Create a {@link ChunkOrientedTasklet} and initialize its two required properties, an
	 * {@link ItemReader} and an {@link ItemWriter}.
	 * @param itemReader an {@link ItemReader}
	 * @param itemWriter an {@link ItemWriter}
	 * @param repeatOperations the {@link RepeatOperations} to use internally
	 */
	public ChunkOrientedTaskletSupport(ItemReader<T> itemReader, ItemWriter<T> itemWriter, RepeatOperations repeatOperations) {
		// PassThroughItemProcessor returns each item unchanged, so items go straight from reader
		// to writer.
		this(itemReader, new PassThroughItemProcessor(), itemWriter, repeatOperations);
	}
}
