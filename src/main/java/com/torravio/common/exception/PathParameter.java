package com.torravio.common.exception;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

/**
 * PathParameter implements the logic of taking the parameters from the properties files
 *
 */
public final class PathParameter extends PropertiesHandler {

	/**
	 * Retrive the paths configuration file
	 */
	public static Configuration getConfig() {
		// This returns the shared "paths" configuration without building the singleton.
		return PropertiesHandler.getConfig("paths");
	}

    private static PathParameter instance = null;
    
    private PathParameter() {
    	super("paths");
    }
	
    @Deprecated
    public static synchronized PathParameter getInstance() {
    	if (instance == null) {
    		instance = new PathParameter();
    	}
    	
    	return instance;
    }
}
