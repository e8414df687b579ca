package com.torravio.common;

/**
 * Esta clase se utiliza como marca, identificar todos los beans que
 * se pasaran sobre los mensajes.
 * Para trabajar mejor se añade un metodo para poder clonar los bean.
 */
public interface TransportBean {    

    /**
     * Copia el objeto, copiando todos los widgets del Object reference
     * Se debe garantizar que aquellos widgets que se agregen agreguen helpers
     * para realizar su copia
     * 
     * @return copia del objeto
     */
    Object cloneMe() throws Exception;
    
    /**
     * Crea una nueva instancia del mismo bean...
     * @return TransportBean
     * @throws Exception
     */
    Object createInstance() throws Exception;
}
