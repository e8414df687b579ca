package com.torravio.common;

/**
 * Parte entera de un valor en letras, con el conversor de NumberToLetter
 */
public class ConvertNumberToLetter {

    /**
     * @param number numero entero, p.e. "1250"
     * @return el numero en letras
     * @throws Exception NumberFormatException si number no es un entero
     */
    public String toLetters(String number) throws Exception {
        // Una instancia nueva cada vez, porque el conversor guarda resultados parciales en sus campos
        return new NumberToLetter().convertirLetras(Integer.parseInt(number.trim()));
    }
}
