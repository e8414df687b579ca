package com.torravio.common.helper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formateador de Numeros, cifras para transaccion
 */
public final class FormatNumber {
    /**
     * Unica instancia disponible
     */
    private static FormatNumber instance = null;

    /**
     * Instance del Formateador de cifras
     * @return Instancia disponible para formateador de cifras
     */
    public static FormatNumber getInstance() {
        // Lazy single instance, created under the class lock.
        synchronized (FormatNumber.class) {
            if (instance == null) {
                instance = new FormatNumber();
            }
        }

        return instance;
    }

    /**
     * Formateador de simbolos
     */
    private DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    
    /**
     * Inicializa el formato para transformar las cifras a String y a BigDecimal
     */
    private FormatNumber() {
        // Fixed separators, so output does not depend on the JVM locale.
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
    }

    /**
     * @param pValue
     *            Valor para formatear como cadena
     * @return El N&uacute;mero formateado
     * @throws Exception
     */
    public String format(BigDecimal pValue) throws Exception {
        // No grouping and at most six decimals. A new DecimalFormat is made per call because
        // DecimalFormat instances are not thread-safe.
        DecimalFormat df = new DecimalFormat("#################.######", dfs);
        return df.format(pValue);
    }

    /**
     * @param pValue
     *            Cadena para formatear como n&uacute;mero
     * @return El n&uacute;mero decodificado
     * @throws Exception
     */
    public BigDecimal parse(String pValue) throws Exception {
        DecimalFormat df = new DecimalFormat("#################.######", dfs);
        // The parsed Number goes through its string form into a BigDecimal.
        return new BigDecimal(df.parse(pValue).toString());

    }
}
