/*
 * Fixed-width tokenizer that, like PojoFixedLengthTokenizer, builds consecutive column ranges and
 * token names from the @Column fields of a SearchDTO subclass. It can also pass each token through
 * the TransformerInterceptor named by the field's @Format annotation. setPojoClass must run before
 * any line is tokenized, because it fills rangesTra and maxRange, which doTokenize reads for the
 * length checks and the substring cuts. Tokens come back in range order, which matches the order
 * of the names.
 */
package ec.com.smx.generadorexportacion.spring.batch.item.file.transform;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;
import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.common.util.ClasesUtil;
import ec.com.smx.generadorexportacion.anotaciones.Format;
import ec.com.smx.generadorexportacion.util.TransformerInterceptor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;

import org.springframework.batch.item.file.transform.AbstractLineTokenizer;
import org.springframework.batch.item.file.transform.FlatFileFormatException;
import org.springframework.batch.item.file.transform.IncorrectLineLengthException;
import org.springframework.batch.item.file.transform.Range;

public class PojoTransformerFixedLengthTokenizer extends AbstractLineTokenizer {

    /**
     * The column ranges of a line (1-based, both bounds inclusive), each with its optional
     * transformer.
     */
    private RangeTransformer[]  rangesTra;
    /**
     * Highest upper bound over all ranges; in strict mode a line shorter than this is rejected.
     */
    private int                 maxRange        = 0;

    /**
     * Set when an open range, one with no upper bound, starts past every earlier bound; strict
     * mode then accepts lines longer than maxRange.
     */
    boolean                     open            = false;

    public void setPojoClass(Class<SearchDTO> pojoClass) {
        setFixedFileParameters(pojoClass);
    }

    public void setFixedFileParameters(Class<SearchDTO> pojoClass) {
        int minColumnPosition = 0;
        int maxColumnPosition = 0;

        final Field[] fields = ClasesUtil.getInheritedPrivateFieldsOrdered(pojoClass,
                                                                           SearchDTO.class)
                .toArray(new Field[0]);

        final Collection<String> columnNames = new ArrayList<String>();
        final Collection<RangeTransformer> ranges = new ArrayList<RangeTransformer>();

        for (Field field : fields) {

            if (field.isAnnotationPresent(Column.class)) {
                columnNames.add(field.getName());

                final Column column = field.getAnnotation(Column.class);

                minColumnPosition = maxColumnPosition + 1;
                maxColumnPosition = minColumnPosition + column.length() - 1;

                // A @Format whose transformerInterceptor is an interface counts as no transformer,
                // so the token is kept unchanged. Only a concrete class is stored for later
                // instantiation.
                if (field.isAnnotationPresent(Format.class)) {
                    Format format = field.getAnnotation(Format.class);

                    if (format.transformerInterceptor().isInterface()) {
                        ranges.add(new RangeTransformer(minColumnPosition, maxColumnPosition));
                    } else {
                        ranges.add(new RangeTransformer(minColumnPosition, maxColumnPosition,
                                format.transformerInterceptor()));
                    }
                } else {
                    ranges.add(new RangeTransformer(minColumnPosition, maxColumnPosition));
                }
            }
        }

        setNames(columnNames.toArray(new String[0]));
        // AbstractLineTokenizer holds only the names; the ranges live in this array, which
        // doTokenize walks.
        this.rangesTra = ranges.toArray(new RangeTransformer[ranges.size()]);
        calculateMaxRange(rangesTra);
    }

    private void calculateMaxRange(RangeTransformer[] ranges) {
        if (ranges == null || ranges.length == 0) {
            this.maxRange = 0;
        } else {
            // maxRange starts at the first lower bound and grows to the largest upper bound; an
            // open range contributes only its lower bound. With ranges 1-3 and 4-8, maxRange ends
            // at 8 and open stays false.
            this.open = false;
            maxRange = ranges[0].getMin();
            for (int i = 0; i < ranges.length; i++) {
                int upperBound;
                if (ranges[i].hasMaxValue()) {
                    upperBound = ranges[i].getMax();
                } else {
                    upperBound = ranges[i].getMin();
                    if (upperBound > maxRange) {
                        this.open = true;
                    }
                }
                if (upperBound > maxRange) {
                    maxRange = upperBound;
                }
            }
        }
    }

    @Override
    protected List<String> doTokenize(String line) {

        final List<String> tokens = new ArrayList<String>(rangesTra.length);

        final int lineLength = line.length();

        // Strict mode requires the line to reach the last column: with maxRange 8, a 6-character
        // line fails.
        if (lineLength < this.maxRange && isStrict()) {
            throw new IncorrectLineLengthException("Line is shorter than max range " + this.maxRange,
                                                   this.maxRange, lineLength);
        }
        if (!this.open && lineLength > this.maxRange && isStrict()) {
            throw new IncorrectLineLengthException("Line is longer than max range " + this.maxRange,
                                                   this.maxRange, lineLength);
        }

        for (int i = 0; i < rangesTra.length; i++) {
            String token;
            // Bounds are 1-based and inclusive, so for range 4-8 substring(3, 8) yields the five
            // characters at positions 4 to 8.
            final int startPos = rangesTra[i].getMin() - 1;
            final int endPos = rangesTra[i].getMax();

            if (lineLength >= endPos) {
                token = line.substring(startPos, endPos);
                token = getStringTransformer(token, rangesTra[i].getClassInterceptor());
            } else if (lineLength >= startPos) {
                token = line.substring(startPos);
                token = getStringTransformer(token, rangesTra[i].getClassInterceptor());
            } else {
                // no line to parse
                token = "";
            }
            tokens.add(token);
        }

        return tokens;
    }

    /**
     * Returns the token unchanged when there is no interceptor. Otherwise it creates a new
     * interceptor instance for this token and calls its public transform(String) by reflection.
     * Any failure is logged and rethrown as FlatFileFormatException naming the token.
     */
    private String getStringTransformer(String token,
                                        Class transformerInterceptor) {

        String respuesta = null;

        try {
            if (transformerInterceptor == null) {
                respuesta = token;
            } else {
                final Object obj = transformerInterceptor.newInstance();
                final Method method = transformerInterceptor.getMethod("transform",
                                                                               String.class);

                respuesta = (String) method.invoke(obj, token);
            }
        } catch (Exception e) {
            LogFramework.getLogger().error("Error al transformar token: ", e);
            throw new FlatFileFormatException("Error al transformar token: " + token, e);
        }

        return respuesta;
    }

    /**
     * Spring Batch Range that also remembers which interceptor class, if any, converts the token
     * cut from it; null means none.
     */
    public class RangeTransformer extends Range {

        private Class<? extends TransformerInterceptor> classInterceptor;

        public RangeTransformer(int min, int max,
                Class<? extends TransformerInterceptor> classInterceptor) {
            super(min, max);
            this.classInterceptor = classInterceptor;
        }

        /**
         * Constructor defining a closed range.
         * 
         * @param min
         *            lower bound
         * @param max
         *            upper bound
         */
        public RangeTransformer(int min, int max) {
            super(min, max);
        }

        /**
         * Constructor defining lower bound of an open range.
         * 
         * @param min
         *            lower bound
         */
        public RangeTransformer(int min) {
            super(min);
        }

        public Class<? extends TransformerInterceptor> getClassInterceptor() {
            return classInterceptor;
        }

        public void setClassInterceptor(Class<? extends TransformerInterceptor> classInterceptor) {
            this.classInterceptor = classInterceptor;
        }

    }

}
