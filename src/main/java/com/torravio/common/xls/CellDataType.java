package com.torravio.common.xls;

/**
 * Contiene los tipos de datos que se pueden almacenar
 * 
 */
public enum CellDataType
{
    /**
     * Caracter
     */
    CARACTER,
    /**
     * Fecha
     */
    DATE,
    /**
     * Numero
     */
    NUMBER,
    /**
     * Monto
     */
    AMOUNT
}
