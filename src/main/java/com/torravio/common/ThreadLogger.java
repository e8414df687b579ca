package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * Clase para el logueo de tiempos con funcion de checkpoint y con soporte para medicion de grupos de métodos.
 * Encapsula clase com.torravio.general.helper.ThreadLogger conectada via reflexion.
 *
 */
public class ThreadLogger {
    
	/**
	 * Loaded by name when each instance is created; a missing class raises ClassNotFoundException,
	 * which is why the constructor declares Exception.
	 */
	private Class loggerClass = Class.forName("com.torravio.general.helper.ThreadLogger");
    
	private Object logger; 
    
    /**
     * Constructor
     * @param pDetail Detail de la accion
     * @param lines Total que se pasa al logger encapsulado
     */
    public ThreadLogger(Detail pDetail,Integer lines) throws Exception {
    	// Requires a public (Detail, Integer) constructor on the wrapped class.
    	logger = loggerClass.getConstructor(Detail.class,Integer.class).newInstance(pDetail, lines);
    }
     
    /**
     * Checkpoint sin nombre para el thread actual 
     */
    public void checkpoint() throws Exception {
    	// The method is looked up on every call; exceptions thrown inside it come back wrapped in
    	// InvocationTargetException.
    	loggerClass.getMethod("checkpoint").invoke(logger);
    }
        
    /**
     * Imprime salida del checkpoint colocado
     */
    public void finish(String pMessage) throws Exception {
		loggerClass.getMethod("finish", String.class).invoke(logger, pMessage);
    }
        
}
