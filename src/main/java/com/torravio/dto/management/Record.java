package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registro: lista ordenada de campos. Los nombres se buscan sin distinguir mayusculas.
 */
public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Field> fields = new ArrayList<Field>();

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field pField) {
        fields.add(pField);
    }

    /**
     * @return El campo con ese nombre, o null si no existe
     */
    public Field findFieldByName(String pName) {
        for (Field field : fields) {
            // Fields with a null name are skipped. When names differ only in case, the first one
            // in list order wins.
            if (field.getName() != null && field.getName().equalsIgnoreCase(pName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * @return El campo con ese nombre; si no existe se agrega uno nuevo sin valor
     */
    public Field findFieldByNameCreate(String pName) {
        Field field = findFieldByName(pName);
        if (field == null) {
            field = new Field(pName);
            // The new field goes at the end with null value and oldValue. isChanged reports false
            // until a value is set.
            fields.add(field);
        }
        return field;
    }
}
