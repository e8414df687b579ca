/*
 * Exposes the "Letter" properties group: getConfig returns the configuration cached by name, while
 * deprecated getInstance lazily builds one separate handler that loads the same files again.
 */
package com.torravio.common.properties;

import org.apache.commons.configuration.Configuration;

public final class LetterProperties extends PropertiesHandler {
  private static LetterProperties instance = null;
  
  private LetterProperties() {
    super("Letter");
  }
  
  @Deprecated
  public static synchronized LetterProperties getInstance() {
    if (instance == null)
      instance = new LetterProperties(); 
    return instance;
  }
  
  public static Configuration getConfig() {
    return getConfig("Letter");
  }
}
