package com.torravio.common;

/**
 * Clase para comparacion de objetos
 */
public class ComparableObject {

    /**
     * Compara dos objetos
     * @param pObject
     * @param pOtherObject
     * @return 0 si son iguales, positivo si el primero es mayor, negativo si el segundo es mayor
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public static Integer Compare(Object pObject, Object pOtherObject) throws Exception {
        Integer equal=0;
        // Nulls sort last: a null first argument gives 1, a null second gives -1, two nulls are
        // equal. Otherwise pObject must implement Comparable.
        if (pObject==null && pOtherObject==null)
            equal=0;
        else if (pObject==null && pOtherObject!=null)
            equal=1;
        else if (pOtherObject==null && pObject!=null)
            equal=-1;
        else
           equal= ((Comparable)pObject).compareTo(pOtherObject);
        return equal;
    }
}
