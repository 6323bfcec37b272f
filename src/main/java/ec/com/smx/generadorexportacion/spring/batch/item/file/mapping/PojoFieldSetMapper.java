/*
 * Turns one tokenized line into a new instance of the configured SearchDTO subclass, copying each
 * @Column field's value from the FieldSet with GeneradorExportacionUtil.invocarSet. The tokenizers
 * in this package name their tokens after the same @Column fields, so this mapper expects a
 * FieldSet built that way. Any failure, whether in creating the instance or in setting a field, is
 * logged and rethrown as ParseException.
 */
package ec.com.smx.generadorexportacion.spring.batch.item.file.mapping;

import ec.com.kruger.utilitario.dao.commons.dto.SearchDTO;
import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.common.util.ClasesUtil;
import ec.com.smx.generadorexportacion.util.GeneradorExportacionUtil;

import java.lang.reflect.Field;

import javax.persistence.Column;

import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;

public class PojoFieldSetMapper<T extends SearchDTO> implements FieldSetMapper<SearchDTO> {

    /**
     * Must be set before mapping, and newInstance needs the class to have an accessible
     * no-argument constructor.
     */
    protected Class<T>  pojoClass;

    public void setPojoClass(Class<T> pojoClass) {
        this.pojoClass = pojoClass;
    }

    @Override
    public T mapFieldSet(FieldSet fieldSet) {
        // The reflection lookup runs again for every line; fields without @Column are skipped
        // below.
        final Field[] fields = ClasesUtil
                .getInheritedPrivateFields(pojoClass, SearchDTO.class, new String[0]).toArray(new Field[0]);

        T pojo = null;

        try {
            pojo = pojoClass.newInstance();

            for (Field field : fields) {

                if (field.isAnnotationPresent(Column.class)) {

                    GeneradorExportacionUtil.invocarSet(pojo, field, fieldSet);
                }
            }
        } catch (InstantiationException e) {
            LogFramework.getLogger().error("Error al crear el objeto que representa a una fila del archivo",
                                           e);
            throw new ParseException("Error al crear el objeto que representa a una fila del archivo", e);
        } catch (IllegalAccessException e) {
            LogFramework.getLogger().error("Error al crear el objeto que representa a una fila del archivo",
                                           e);
            throw new ParseException("Error al crear el objeto que representa a una fila del archivo", e);
        } catch (Exception e) {
            LogFramework.getLogger().error("Error: ", e);
            throw new ParseException("Error al asignar los campos de una fila del archivo", e);
        }

        return pojo;
    }

}
