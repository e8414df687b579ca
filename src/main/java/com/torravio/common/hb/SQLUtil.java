package com.torravio.common.hb;

/**
 * Para generar de consultas
 */
public final class SQLUtil 
{

    private static SQLUtil instance = null;

    /**
     * Singleton para obtener la instancia
     * @return SQLUtil con una instancia unica
     */
    public static SQLUtil getInstance()
    {
        // The lock is taken on every call, so concurrent first calls still create only one
        // instance.
        synchronized (SQLUtil.class) 
        {
            if (instance == null) 
            {
                instance = new SQLUtil();
            }
        }
        return instance;
    }

    private SQLUtil()
    {
    }

    /**
     * Agrega condicionales a las consultas
     * @param pAnd Si es true se coloca un and delante de la sentencia, de lo contrario un where
     * @param pProperty Propiedad del objeto sobre la cual se colocaran las condiciones
     * @param pValue Valor con el cual se condiciona el campo
     * @param pOperator Operador que se usa para la condicion 
     * @return La porcion de sentencia con las condiciones nuevas, o una cadena vacia si el valor es nulo
     */
    public String format(boolean pAnd, 
			 String pProperty, 
			 String pValue, 
			 String pOperator)
    {
        // Null, empty or whitespace-only values yield "", so the condition is dropped. The caller
        // should pass pAnd true only once an earlier fragment was non-empty, or the query would
        // start with "and".
        if (pValue != null && pValue.trim().compareTo("") != 0)
        {
            // The value is inserted verbatim, so text values must already carry their quotes. For
            // example, (false, "e.edad", "18", ">=") gives " where e.edad >= 18".
            return (pAnd ? " and " : " where ") + pProperty + " " + pOperator + " " + pValue;
        }
        return "";
    }

    /**
     * Agrega una porcion de sentencia donde revisa que un valor este contenido en al lista especificada
     * @param pAnd Si es true se coloca un and delante de la sentencia, de lo contrario un where
     * @param pProperty Propiedad del objeto sobre la cual se colocaran las condiciones
     * @param pValue Valor con el cual se condiciona el campo
     * @return La porcion de sentencia con las condiciones nuevas, o una cadena vacia si el valor es nulo
     */
    public String in(boolean pAnd, String pProperty, String pValue)
    {
        if (pValue != null && pValue.trim().compareTo("") != 0)
        {
            // pValue must be a ready comma-separated list. For example, (true, "e.id", "1,2")
            // gives " and e.id in (1,2) ".
            return (pAnd ? " and " : " where ") + pProperty + " in (" + pValue + ") ";
        }
        return "";
    }
    
    /**
     * Agrega una porcion de sentencia donde revisa que un valor no este contenido en al lista especificada
     * @param pAnd Si es true se coloca un and delante de la sentencia, de lo contrario un where
     * @param pProperty Propiedad del objeto sobre la cual se colocaran las condiciones
     * @param pValue Valor con el cual se condiciona el campo
     * @return La porcion de sentencia con las condiciones nuevas, o una cadena vacia si el valor es nulo
     */
    public String notIn(boolean pAnd, String pProperty, String pValue)
    {
        if (pValue != null && pValue.trim().compareTo("") != 0)
        {
            return (pAnd ? " and " : " where ") + pProperty + " not in (" + pValue + ") ";
        }
        return "";
    }
    
}
