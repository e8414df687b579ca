package com.torravio.common.cache;

/**
 * Interfaz que define los metodos de cacheo para un determinado mnemonico
 * 
 */
public interface HelperCleaner{
    
    /**
     * Actualiza todos los cache correspondietes a un tipo de cache
     * 
     * @param pType
     *            Identificador de parametro
     */
    public void clean(String pType);
    
    
    /**
     * Actualiza cache correspondiente a un parametro especifico
     * 
     * @param pType
     *            Identificador de parametro
     * @param pKey
     *            Clave del parametro
     */    
    public void cleanKey(String pType,String pKey);

}
