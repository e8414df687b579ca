/*
 * Gives access to the "Receive" properties group; getConfig shares the handler cached by name,
 * whereas the deprecated getInstance creates its own separate handler on first call.
 */
package com.torravio.common.properties;

import org.apache.commons.configuration.Configuration;

public final class ReceiveProperties extends PropertiesHandler {
  private static ReceiveProperties instance = null;
  
  private ReceiveProperties() {
    super("Receive");
  }
  
  @Deprecated
  public static synchronized ReceiveProperties getInstance() {
    if (instance == null)
      instance = new ReceiveProperties(); 
    return instance;
  }
  
  public static Configuration getConfig() {
    return getConfig("Receive");
  }
}
