package com.torravio.common.helper;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The first constructor argument is the month base and the second is the year base. The third
 * value is the days per month: 30 for a commercial month, 1 for real calendar months.
 */
public enum CalculationBase {
    B360360(360, 360, 30, "360/360"), B360365(360, 365, 30, "360/365"), B365360(365, 360, 1, "365/360"), B365365(365,
            365, 1, "365/365");

    private int yearBase;

    private int monthBase;

    private int days;

    private String base = "";

    /**
     * The parameter order is month base, then year base; B360365 therefore has month base 360 and
     * year base 365.
     */
    private CalculationBase(int pMonthbase, int pYearbase, int pDays, String pBase) {
        this.yearBase = pYearbase;
        this.monthBase = pMonthbase;
        this.days = pDays;
        this.base = pBase;
    }

    /**
     * @return La Base del Año en la cual se debe realizar el Calculo: 360, 365
     */
    public int getYearBase() {
        return this.yearBase;
    }

    /**
     * @param pMonth
     *            Mes del año para Base Mensual (0-11)
     * @param pYear
     *            Año para base Anual, al año al que pertenece el mes
     * @return La cantidad de dias del mes con la Base Establecida para la Base Mensual
     * @throws Exception 
     */
    public int getMonthDays(int pMonth, int pYear) throws Exception {
        if (this.days == 1) {
            //valor real
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.set(GregorianCalendar.YEAR, pYear);
            cal.set(GregorianCalendar.MONTH, pMonth);
            cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
            return cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        }
        return this.days;
    }

    /**
     * @param pYear
     *            A&ntilde;o para Base Real
     * @return Los d&iacute;as del a&ntilde;o
     * @throws Exception 
     */
    public int getYearDays(int pYear) throws Exception {
        if (this.days == 1) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.set(GregorianCalendar.YEAR, pYear);
            cal.set(GregorianCalendar.MONTH, 0);
            cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
            return cal.getActualMaximum(GregorianCalendar.DAY_OF_YEAR);
        }
        return this.yearBase;
    }

    /**
     * @return La Base para realizar los calculos de intereses transitorios
     * @throws Exception 
     */
    public String getBase() throws Exception {
        return this.base;
    }

    /**
     * @return la Base de los Meses, 360 o 365
     * @throws Exception 
     */
    public int getMonthBase() throws Exception {
        return this.monthBase;
    }

    /**
     * @return Los dias para calculo de la Base Mensual
     * @throws Exception 
     */
    public int getDay() throws Exception {
        return this.days;
    }

    /**
     * Obtiene el tipo
     * @param pBase
     *            Codigo del tipo
     * @return Tipo de calculo de la base, Nulo si codigo no es valido
     * @throws Exception 
     */
    public static CalculationBase getCalculationBase(String pBase) throws Exception {
        CalculationBase calculationBase = null;

        for (CalculationBase value : CalculationBase.values()) {
            if (value.base.compareTo(pBase) == 0) {
                calculationBase = value;
            }
        }
        return calculationBase;

    }
}
