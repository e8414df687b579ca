/*
 * Fits values to a fixed width for fixed-width text; every overload turns its value into a string
 * and hands it to the String method that cuts and pads, and a null value yields size spaces.
 */
package com.torravio.common.strutils;

import java.math.BigDecimal;
import java.sql.Date;

public class StrFormat {
	
	public static String StrFill( String valor, int size, char relleno, String posicion,String expresionRegular )
	{
    	if (valor==null)
    		return StrRepeat.repeat(' ', size);
    	
    	String strRes=null;
    	
    	
    	// String.replace removes every literal occurrence, not a regex match; removing "-" from
    	// "12-34" leaves "1234".
    	valor=valor.replace(expresionRegular, "");
    	
    	if(valor.length()>size){
    		valor=valor.substring(0, size);
    	}
    	
        // "left" puts the fill before the value and "right" puts it after; any other position
        // returns the value unpadded and possibly shorter than size.
        if (posicion.compareTo("left")==0) strRes=StrRepeat.repeat(relleno, size-valor.length()) +valor;
        		else if (posicion.compareTo("right")==0)strRes=valor+ StrRepeat.repeat(relleno, size-valor.length()) ;
        		else strRes= valor;
        return strRes;
    }
	
	
	public static String StrFill( String valor, int size, char relleno, String posicion )
	{
    	
    	return StrFill(valor,size,relleno,posicion,"");
	}
	
	public static String StrFill( int valor, int size, char relleno, String posicion )
	{
    	if (Integer.valueOf(valor)==null)
    		return StrRepeat.repeat(' ', size);
    	
    	return StrFill(Integer.toString(valor), size, relleno, posicion);
	}

	
public static String StrFill( Date valor, int size, char relleno, String posicion,String expresionRegular )
	{
    	if (valor==null)
    		return StrRepeat.repeat(' ', size);
    	
    	// java.sql.Date prints as yyyy-mm-dd, ten characters, so passing "-" as the pattern leaves
    	// eight digits.
    	return StrFill(valor.toString(), size, relleno, posicion, expresionRegular);
        
	}
	
	public static String StrFill( Date valor, int size, char relleno, String posicion )
	{
    	if (valor==null)
    		return StrRepeat.repeat(' ', size);
    	
    	return StrFill(valor.toString(), size, relleno, posicion);
        
	}
	
	public static String StrFill( BigDecimal valor, int size, char relleno, String posicion,String expresionRegular )
	{
    	if (valor==null)
    		return StrRepeat.repeat(' ', size);
    	
    	// BigDecimal.toString can use exponent notation, such as 1E+3, which is then padded as is.
    	return StrFill(valor.toString(), size, relleno, posicion, expresionRegular);
	}
	
	public static String StrFill( BigDecimal valor, int size, char relleno, String posicion )
	{
    	if (valor==null)
    		return StrRepeat.repeat(' ', size);
    	
    	return StrFill(valor.toString(), size, relleno, posicion);
        
	}
}
