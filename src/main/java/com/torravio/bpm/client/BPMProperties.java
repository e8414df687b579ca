package com.torravio.bpm.client;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

/**
 * Configuración del BPM (bpm.properties)
 */
public final class BPMProperties extends PropertiesHandler {

    /**
     * Obtiene el objeto con las configuraciones
     * @return El objeto con las configuraciones
     */
    public static Configuration getConfig() {
        // Reads the "bpm" configuration, the same name the private constructor registers.
        return getConfig("bpm");
    }

    /**
     * Cannot be instantiated from outside; access goes through the static getConfig.
     */
    private BPMProperties() {
        super("bpm");
    }
}
