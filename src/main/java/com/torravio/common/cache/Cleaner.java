package com.torravio.common.cache;

/**
 * Clase de cacheo de parametros y dependencias mncemonicas
 * 
 */
public class Cleaner {

    /**
     * Obtiene la implementacion de limpieza de cache para un determinado parametro
     * 
     * @param pType
     *            Identificador de parametro
     * @throws Exception
     */
    private HelperCleaner getHelperCleaner(String pType)
            throws Exception {
    	// The cache type is looked up in the "CleanCache" configuration to get a class name, and
    	// that class is created with its no-argument constructor.
    	HelperCleanerProperties p=HelperCleanerProperties.getInstance();
    	return (HelperCleaner)Class.forName(p.getValue(pType),true,getClass().getClassLoader()).newInstance();
    }

    /**
     * Actualiza todos los cache correspondietes a un tipo de cache
     * 
     * @param pType
     *            Identificador de parametro
     * @param pSubType
     *            Identificador de parametro
     * @throws Exception
     */
    public void process(String pType, String pSubType) throws Exception {
    	// A new cleaner instance is made on every call; nothing is cached between calls.
    	HelperCleaner hc=getHelperCleaner(pType);
    	hc.clean(pSubType);
    }

}
