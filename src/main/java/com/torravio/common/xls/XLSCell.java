package com.torravio.common.xls;

import com.torravio.common.BeanManager;

import java.math.BigDecimal;

/**
 * Representa el contenido de una celda en un xls
 * 
 */
public class XLSCell
{
    private int row;

    private int col;

    private Object value;

    private CellDataType dataType;

    private String style;

    private String format = null;

    /**
     * Constructor para una celda
     * 
     * @param row
     *            Fila donde se encuentra la celda
     * @param col
     *            Columna donde se encuentra la celda
     * @param value
     *            Valor contenido en la celda
     */
    public XLSCell(int row, int col, Object value) {
        this(row, col, value, CellDataType.CARACTER);
    }

    /**
     * Constructor para una celda con un tipo de dato específico
     * 
     * @param row
     *            Fila donde se encuentra la celda
     * @param col
     *            Columna donde se encuentra la celda
     * @param value
     *            Valor contenido en la celda
     * @param dataType
     *            Tipo de dato de la celda
     */
    public XLSCell(int row, int col, Object value, CellDataType dataType) {
        // This constructor leaves format null; only the five-argument constructor sets it.
        this.row = row;
        this.col = col;
        this.value = value;
        this.dataType = dataType;
    }

    /**
     * Constructor para una celda con un formato específico
     * 
     * @param row
     *            Fila donde se encuentra la celda
     * @param col
     *            Columna donde se encuentra la celda
     * @param value
     *            Valor contenido en la celda
     * @param dataType
     *            Tipo de dato de la celda
     * @param format
     *            Formato de la celda
     */
    public XLSCell(int row, int col, Object value, CellDataType dataType, String format) {
        this.row = row;
        this.col = col;
        this.value = value;
        this.dataType = dataType;
        this.format = format;
    }

    /**
     * @return the col
     */
    public int getCol() {
        return col;
    }

    /**
     * @return the dataType
     */
    public CellDataType getDataType() {
        return dataType;
    }

    /**
     * @return Devuelve el tipo de dato correspondiente al tipo del campo
     * @throws Exception
     *             Cuando fall la conversion
     */
    public Object getRealValue() throws Exception {
        // NUMBER becomes a Long and AMOUNT a BigDecimal, so the serializer writes both as numeric
        // cells. A null dataType makes this switch throw NullPointerException.
        switch (dataType) {
            case NUMBER:
                return BeanManager.convertObject(value, Long.class);
            case AMOUNT:
                return BeanManager.convertObject(value, BigDecimal.class);
            default:
                // DATE and CARACTER both end up here as text, so a Date value is written as a
                // string, never as a date cell. A null value becomes the text "null".
                return "" + value;
        }
    }

    /**
     * @return the row
     */
    public int getRow() {
        return row;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param dataType
     *            the dataType to set
     */
    public void setDataType(CellDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @param style
     *            the style to set
     */
    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * @return the style
     */
    public String getStyle() {
        return style;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;

    }

}
