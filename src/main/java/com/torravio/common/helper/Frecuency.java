package com.torravio.common.helper;

import java.util.GregorianCalendar;

/**
 * Enumeraci&oacute;n para definir las frecuencias de los calculos
 */
public enum Frecuency {
    /**
     * The first value is the lookup code and the second the length. A positive length is a fixed
     * number of days, a negative one is months (-3 means three months), and 0 is used by
     * EXPIRATION.
     */
    DAYLY(1, 1), WEEKLY(2, 7), BIWEEKLY(4, 15), MONTHLY(5, -1), BIMONTHLY(10, -2), TRIMONTHLY(6, -3), SEMESTRAL(7, -6), ANNUAL(
                                                                                                                              8,
                                                                                                                              -12), BIANNUAL(
                                                                                                                                             9,
                                                                                                                                             -24), TRIANNUAL(
                                                                                                                                                             12,
                                                                                                                                                             -36), EXPIRATION(
                                                                                                                                                                              0,
                                                                                                                                                                              0);

    private int numDays;

    private Integer code;

    private Frecuency(int pCode, int pDays) {
        this.numDays = pDays;
        this.code = pCode;
    }

    /**
     * @param pDate
     *            Fecha para consultar o realizar calculos
     * @return La cantidad de dias que tiene la frecuencia, si el numero es negativo (-0), calcula los dias en
     *         referencia a la fecha pasada por parametro, para realizar el avance y obtenr los dias que se avanza en
     *         base al tipo de frecuencia y a la fecha que se desea obtener
     * @throws Exception
     */
    public int getNumDays(String pDate) throws Exception {
        int data = this.numDays;
        if (data < 0) {
            Dates d = new Dates(pDate, CalculationBase.B365365);
            d.getGregorianCalendar().add(GregorianCalendar.MONTH, data * -1);
            Dates a = new Dates(pDate);
            Dates b = new Dates(new java.sql.Date(d.getGregorianCalendar().getTime().getTime()),
                    CalculationBase.B365365);
            data = b.substract(a);
        }
        return data;
    }

    /**
     * @param pDate
     *            Fecha para consultar o realizar calculos
     * @param calculationBase
     *            Base de calculo en al cual se calculara la frecuencia
     * @return La cantidad de dias que tiene la frecuencia, si el numero es negativo (-0), calcula los dias en
     *         referencia a la fecha pasada por parametro, para realizar el avance y obtenr los dias que se avanza en
     *         base al tipo de frecuencia y a la fecha que se desea obtener
     * @throws Exception
     */
    public int getNumDays(String pDate, CalculationBase calculationBase) throws Exception {
        int data = this.numDays;
        if (data < 0) {
            Dates d = new Dates(pDate, calculationBase);
            d.getGregorianCalendar().add(GregorianCalendar.MONTH, data * -1);
            Dates a = new Dates(pDate);
            Dates b = new Dates(new java.sql.Date(d.getGregorianCalendar().getTime().getTime()),
                    CalculationBase.B365365);
            data = b.substract(a);
        }
        return data;
    }

    /**
     * @param pCode
     *            C&oacute;digo de la frecuencia que se desea obtener
     * @return Frecuencia correspondiente al c&oacute;digo
     * @throws Exception
     */
    public static Frecuency getFrecuency(Integer pCode) throws Exception {
        Frecuency frecuency = null;
        for (Frecuency value : Frecuency.values()) {
            if (value.code.compareTo(pCode) == 0) {
                frecuency = value;
            }
        }
        return frecuency;
    }

    /**
     * @return the numDays
     */
    public int getNumDays() {
        return numDays;
    }

    /**
     * @param numDays
     *            the numDays to set
     */
    public void setNumDays(int numDays) {
        this.numDays = numDays;
    }

    /**
     * @return the code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(Integer code) {
        this.code = code;
    }
}
