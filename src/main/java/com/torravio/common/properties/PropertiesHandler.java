/*
 * Loads a named group of settings from the classpath resource "<name>.properties" as defaults and
 * overlays a same-named user file from the directory chosen by getSystemPath. Both layers are
 * combined in one CompositeConfiguration in which user values win. Additions and removals made
 * through the composite are redirected to the user layer, so save can write them back. The static
 * getConfig caches one handler per name, and the user file is reloaded when it changes on disk.
 */
package com.torravio.common.properties;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesHandler {
  private static final Logger log = LoggerFactory.getLogger(PropertiesHandler.class);
  
  /**
   * Read once at class load; a blank or absent value disables the last fallback of getSystemPath.
   */
  public static final String TORRAVIO_HOME = System.getenv("TORRAVIO_HOME");
  
  /**
   * When set, it overrides every other way of locating the properties directory.
   */
  protected static File TEST_DIR = null;
  
  private static final Properties SYSTEM_PROPERTIES = System.getProperties();
  
  private static final String PROPERTIES = "properties";
  
  private static final String EXTENSION = ".properties";
  
  /**
   * Cache for getConfig, keyed by group name; handlers built through subclass constructors are not
   * stored here.
   */
  private static final Map<String, PropertiesHandler> INSTANCES = Collections.synchronizedMap(new HashMap<String, PropertiesHandler>());
  
  private final String name;
  
  protected final CompositeConfiguration config;
  
  private final PropertiesConfiguration defaults = new PropertiesConfiguration();
  
  private PropertiesConfiguration user = null;
  
  protected final FileChangedReloadingStrategy reloadingStrategy = new FileChangedReloadingStrategy();
  
  /**
   * Builds the handler on the first request for a name and returns its composite every time after
   * that, so all callers using the same name share one configuration.
   */
  public static synchronized Configuration getConfig(String name) {
    if (!INSTANCES.containsKey(name))
      INSTANCES.put(name, new PropertiesHandler(name, null)); 
    return INSTANCES.get(name).config;
  }
  
  /**
   * Resolution order: TEST_DIR, then the "<name>.path" system property, then TORRAVIO_HOME/<name>;
   * returns null when none applies.
   */
  public static String getSystemPath(String name) {
    // Example: with no test directory and no property set, and TORRAVIO_HOME set to /opt/t, the
    // name "properties" yields /opt/t/properties; the property read is "torravio.properties.path"
    // or "fit.properties.path".
    if (TEST_DIR != null)
      return (new File(TEST_DIR, name)).getAbsolutePath(); 
    String path = getSystemProperty(name + ".path");
    if (path == null && StringUtils.isNotBlank(TORRAVIO_HOME))
      path = (new File(TORRAVIO_HOME, name)).getAbsolutePath(); 
    return path;
  }
  
  /**
   * The "torravio." prefix wins; the older "fit." prefix is still read but logs a warning.
   */
  public static String getSystemProperty(String name) {
    String value = SYSTEM_PROPERTIES.getProperty("torravio." + name);
    if (value == null) {
      value = SYSTEM_PROPERTIES.getProperty("fit." + name);
      if (value != null)
        log.warn(MessageFormat.format("Mejor usar torravio.{0} en vez de fit.{0}", new Object[] { name })); 
    } 
    return value;
  }
  
  private PropertiesHandler() {
    throw new RuntimeException("No se debería llamar directamente al constructor sin argumentos");
  }
  
  @Deprecated
  public PropertiesHandler(String name) {
    this(name, null);
  }
  
  private PropertiesHandler(String name, Object unused) {
    this.name = name;
    try {
      this.defaults.setThrowExceptionOnMissing(true);
      // Disabling delimiter parsing keeps comma-separated values as one string, which is why
      // getList splits them itself.
      this.defaults.setDelimiterParsingDisabled(true);
      // A missing resource leaves the defaults empty; a parse failure is fatal here, unlike a
      // broken user file below.
      InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(name + EXTENSION);
      if (is != null)
        try {
          this.defaults.load(is);
        } finally {
          IOUtils.closeQuietly(is);
        }
    } catch (ConfigurationException ex) {
      throw new RuntimeException(ex);
    } 
    // If no directory resolves, getSystemPath returns null and new File treats the name as
    // relative to the working directory.
    File file = new File(getSystemPath(PROPERTIES), name + EXTENSION);
    log.info(MessageFormat.format("Buscando configuración de {0} en {1}", new Object[] { name, file }));
    try {
      this.user = new PropertiesConfiguration();
      this.user.setThrowExceptionOnMissing(false);
      this.user.setDelimiterParsingDisabled(true);
      this.user.setFile(file);
      this.user.setReloadingStrategy(this.reloadingStrategy);
      if (file.exists()) {
        this.user.load();
        log.info(MessageFormat.format("Configuración {0} cargada con éxito de {1}", new Object[] { name, this.user.getURL() }));
      } 
    } catch (ConfigurationException ex) {
      log.warn(MessageFormat.format("No se pudo cargar la configuración {0}", new Object[] { name }), ex);
    } 
    // The defaults are passed as the in-memory layer, which the composite consults after the user
    // layer, so user values override them.
    this.config = new CompositeConfiguration(this.defaults, Arrays.asList(new PropertiesConfiguration[] { this.user }))
      {
        // Redirects writes that would go to the in-memory defaults into the user layer, keeping
        // the defaults as loaded.
        protected void addPropertyDirect(String key, Object token) {
          PropertiesHandler.this.user.addProperty(key, token);
        }
        
        protected void clearPropertyDirect(String key) {
          PropertiesHandler.this.user.clearProperty(key);
        }
      };
    this.config.setThrowExceptionOnMissing(true);
  }
  
  public boolean isDefault(String key) {
    // Compares the default value with the composite value, so a user entry equal to the default
    // still counts as default.
    return this.defaults.getProperty(key).equals(this.config.getProperty(key));
  }
  
  public void save() throws ConfigurationException {
    // The directory is resolved again at save time, so a changed TEST_DIR or system property moves
    // the target.
    this.user.save(new File(getSystemPath(PROPERTIES), this.name + EXTENSION));
  }
  
  public List<String> getList(String key) {
    return getList(key, ",");
  }
  
  public List<String> getList(String key, String token) {
    String data = this.config.getString(key);
    // The token is a regular expression, and trailing empty parts are dropped: "a,b,," gives [a,
    // b]; copying into an ArrayList makes the result modifiable.
    return new ArrayList<String>(Arrays.asList(data.split(token)));
  }
  
  @Deprecated
  public boolean getBooleanValue(String key) {
    return this.config.getBoolean(key);
  }
  
  @Deprecated
  public int getIntValue(String key) {
    return this.config.getInt(key);
  }
  
  @Deprecated
  public String getStringValue(String key) {
    return this.config.getString(key);
  }
  
  @Deprecated
  public String getValue(String key) {
    return this.config.getString(key);
  }
  
  @Deprecated
  public boolean hasValue(String key) {
    return this.config.containsKey(key);
  }
  
  @Deprecated
  public Set<Object> getKeyList() {
    return new HashSet<Object>(IteratorUtils.toList(this.config.getKeys()));
  }
}
