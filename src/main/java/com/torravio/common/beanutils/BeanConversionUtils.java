package com.torravio.common.beanutils;

import com.torravio.common.BeanManager;

import java.sql.Blob;
import java.sql.Clob;

/**
 * Convierte el valor de una columna de una consulta en el valor que lleva un campo de un registro.
 */
public final class BeanConversionUtils {

    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private BeanConversionUtils() {
    }

    /**
     * Los Clob se leen como texto y los Blob como bytes, para que el valor se pueda serializar y
     * siga siendo legible al cerrar el cursor; los demas valores quedan igual.
     * @param pValue Valor de la columna
     * @return Valor para el campo
     */
    public static Object process(Object pValue) {
        // Clob is tested before Blob. A null value matches neither check and is returned as null.
        if (pValue instanceof Clob) {
            return BeanManager.convertObject(pValue, String.class);
        }
        if (pValue instanceof Blob) {
            return BeanManager.convertObject(pValue, byte[].class);
        }
        // Every other type, including String and numbers, is returned as the same object.
        return pValue;
    }
}
