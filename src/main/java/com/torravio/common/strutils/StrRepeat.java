package com.torravio.common.strutils;

/**
 * Repeticion de caracteres.
 */
public final class StrRepeat {

    /**
     * Static helper only; it cannot be instantiated.
     */
    private StrRepeat() {
    }

    /**
     * @param c caracter a repetir
     * @param count veces; 0 o menos da ""
     * @return el caracter repetido count veces
     */
    public static String repeat(char c, int count) {
        // String.repeat needs Java 11 or later.
        return count <= 0 ? "" : String.valueOf(c).repeat(count);
    }
}
