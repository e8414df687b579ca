package com.torravio.bpmserver;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

/**
 * Configuración del servicio
 */
public final class FitBpmServerParam extends PropertiesHandler {

    /**
     * Obtiene el objeto con las configuraciones
     * @return El objeto con las configuraciones
     */
    public static Configuration getConfig() {
        // Reads the "fitbpmserver" configuration directly; getInstance is not needed for this.
        return getConfig("fitbpmserver");
    }    

    /**
     * La instancia del objeto
     */
    private static FitBpmServerParam instance = null;

    /**
     * Objeto con las propiedades del servicio
     */
    private FitBpmServerParam() {
        super("fitbpmserver");
    }

   

    /**
     * Obtiene la instancia
     * @deprecated
     * @return La instancia del objeto
     */
    @Deprecated
    public synchronized static FitBpmServerParam getInstance() {
        // Created lazily under the class lock, so concurrent callers share one instance.
        if (instance == null) {
            instance = new FitBpmServerParam();
        }
        
        return instance;
    }
}
