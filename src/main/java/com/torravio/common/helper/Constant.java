package com.torravio.common.helper;

import java.math.BigDecimal;

/**
 * Contiene constantes que son requeridas de manera general para todo el aplicativo.
 */
public class Constant {
    
    /**
     * BigDecimal Cero
     */
    public static final BigDecimal BD_ZERO = new BigDecimal("0");
    
    /**
     * BigDecimal uno
     */
    public static final BigDecimal BD_ONE = new BigDecimal("1");

    /**
     * BigDecimal menos uno
     */
    public static final BigDecimal BD_ONE_NEGATIVE = new BigDecimal("-1");
     
    /**
     * BigDecimal cien
     */
    public static final BigDecimal BD_ONE_HUNDRED = new BigDecimal("100");

    /**
     * BigDecimal una centesima
     */
    public static final BigDecimal BD_ONE_HUNDREDTH = new BigDecimal("0.01");
    
    /**
     * Subcuenta en Integer
     */
    public static final Integer BD_SUBACCOUNT = new Integer("0");

    /**
     * IntegerCero
     */
    public static final Integer BD_ZERO_INTEGER = new Integer("0");
    
    /**
     * Integer uno
     */
    public static final Integer BD_ONE_INTEGER = new Integer("1");

    /**
     * String uno
     */
    public static final String BD_ONE_STRING = "1";
    
    /**
     * Particion para las tablas con fexpire
     */
    public static final String BD_EXPIRE_PARTITION = "299912";

	/**
	 * Identificador de la matriz.
	 */	
	public static final Integer NATIONAL_BRANCH = new Integer("0");
	
	/**
	 * Cantidad de posiciones decimales con las que se debe 
	 * guardar un númerico en la estructura de las cuentas
	 */
	public static final Integer ACC_ACCURACY = new Integer("6");
    
}
