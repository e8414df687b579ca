package com.torravio.dto.management;

import java.io.Serializable;
import java.util.List;

/**
 * Campo de un registro: nombre, valor actual y valor original, mas los datos de la columna que
 * representa.
 */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private Object value;

    private Object oldValue;

    private String alias;

    /** "1" cuando el campo es parte de la clave primaria, "0" si no. */
    private String pk;

    /** Nombre de la clase del valor. */
    private String datatype;

    /** Nombres de los campos de los que depende este campo. */
    private List<String> dependencies;

    /**
     * @param pName Nombre del campo
     */
    public Field(String pName) {
        this.name = pName;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object pValue) {
        this.value = pValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object pOldValue) {
        this.oldValue = pOldValue;
    }

    /**
     * @return El valor como texto, null si el valor es null
     */
    public String getStringValue() {
        return toText(value);
    }

    /**
     * Returns the same name as getName. The name is fixed by the constructor and has no setter.
     */
    public String getRealName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String pAlias) {
        this.alias = pAlias;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pPk) {
        this.pk = pPk;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String pDatatype) {
        this.datatype = pDatatype;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> pDependencies) {
        this.dependencies = pDependencies;
    }

    /**
     * Indica si el valor difiere del valor original. Valores de distinta clase se comparan por su
     * texto, porque el valor original puede guardarse como texto (ScrollToPage).
     */
    public boolean isChanged() {
        // If only one side is null the field counts as changed. If both are null it does not.
        if (value == null || oldValue == null) {
            return value != oldValue;
        }
        if (value.equals(oldValue)) {
            return false;
        }
        // Values of different classes that read the same are not a change. Integer 5 against
        // String "5" gives false.
        return !toText(value).equals(toText(oldValue));
    }

    private static String toText(Object pValue) {
        if (pValue == null) {
            return null;
        }
        return pValue.toString();
    }

    /**
     * El valor como texto (vacio si es null); es lo que usan las reglas que leen una variable.
     */
    @Override
    public String toString() {
        // Null becomes "" here, so rules reading a variable never receive null. getStringValue
        // still returns null.
        String text = getStringValue();
        return text == null ? "" : text;
    }
}
