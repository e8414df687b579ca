/*
 * Exposes the CleanCache configuration through PropertiesHandler, both as a static Configuration
 * and as a lazily created shared instance.
 */
package com.torravio.common.cache;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

public final class HelperCleanerProperties extends PropertiesHandler {

	public static Configuration getConfig() {
		return getConfig("CleanCache");
	}

	private static HelperCleanerProperties instance = null;

	private HelperCleanerProperties() {
		super("CleanCache");
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	@Deprecated
	public static synchronized HelperCleanerProperties getInstance() {
		if (instance == null)
			instance = new HelperCleanerProperties();
		return instance;
	}

}
