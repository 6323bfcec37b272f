/*
 * Configures Spring Batch's FixedLengthTokenizer from a SearchDTO subclass. Each @Column field, in
 * the order getInheritedPrivateFieldsOrdered returns, becomes a named column whose width is the
 * annotation's length, and the columns are laid out back to back from position 1.
 */
package ec.com.smx.generadorexportacion.spring.batch.item.file.transform;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;
import ec.com.smx.framework.common.util.ClasesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;

import org.springframework.batch.item.file.transform.FixedLengthTokenizer;
import org.springframework.batch.item.file.transform.Range;

public class PojoFixedLengthTokenizer extends FixedLengthTokenizer {

    /**
     * Property setter, so the class can be given in bean configuration; it computes the names and
     * ranges at once.
     */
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
        final Collection<Range> ranges = new ArrayList<Range>();

        for (Field field : fields) {

            if (field.isAnnotationPresent(Column.class)) {
                columnNames.add(field.getName());

                final Column column = field.getAnnotation(Column.class);

                // Ranges are 1-based and inclusive, and each starts one past the previous end:
                // lengths 3 then 5 give ranges 1-3 and 4-8.
                minColumnPosition = maxColumnPosition + 1;
                maxColumnPosition = minColumnPosition + column.length() - 1;

                ranges.add(new Range(minColumnPosition, maxColumnPosition));
            }
        }

        setNames(columnNames.toArray(new String[0]));
        setColumns(ranges.toArray(new Range[0]));
    }

}
