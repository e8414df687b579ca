/*
 * Exposes the "connectivity" properties group and the "rmi." keys it holds; getConfig returns the
 * shared configuration cached by name, while the deprecated getInstance builds a separate handler
 * that loads the files again.
 */
package com.torravio.common.properties;

import org.apache.commons.configuration.Configuration;

public final class ConectivityParameter extends PropertiesHandler {
  private static ConectivityParameter instance = null;
  
  private ConectivityParameter() {
    super("connectivity");
  }
  
  @Deprecated
  public static synchronized ConectivityParameter getInstance() {
    if (instance == null)
      instance = new ConectivityParameter(); 
    return instance;
  }
  
  public static Configuration getConfig() {
    return getConfig("connectivity");
  }
  
  /**
   * Keys to look up in the configuration returned by getConfig.
   */
  public static final String INITIAL_CONTEXT_FACTORY = "rmi.initialContectFactory";
  
  public static final String SECURITY_PRINCIPAL = "rmi.user";
  
  public static final String SECURITY_CREDENTIALS = "rmi.password";
  
  public static final String PROVIDER_URL = "rmi.url";
}
