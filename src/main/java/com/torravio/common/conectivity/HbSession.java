package com.torravio.common.conectivity;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.CallerFinder;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.util.IterableEnumeration;
import com.torravio.util.classpath.ClassPathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.SessionBuilder;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionImpl;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.service.ServiceRegistryBuilder;
import org.hibernate.stat.Statistics;
import org.hibernate.type.Type;

/**
 * Esta clase permite obtener sesiones de Hibernate
 * 
 * Incorpora metodos para acceso simplificado a los mapeos de hibernate
 */
public final class HbSession
{

  // Constantes para las estadisticas de sesionfactory
  public static final String NAME = "NAMES";

  public static final String OPEN = "OPEN";

  public static final String CLOSED = "CLOSED";

  public static final String START_TIME = "START TIME";

  private static final String MODULE = "Torravio-V2.0";

  private static final Logger LOGGER = TorravioLogger.getLogger();

  private static final String HBM_XML = ".hbm.xml";
  private static final String JPA_TXT = ".jpa.txt";

  /**
   * Archivo de configuracion
   */
  private static final Configuration CONFIG = PropertiesHandler.getConfig("persistence");

  /**
   * Singleton
   */
  private static HbSession instance = null;

  /**
   * Sesion de hibernate
   */
  private SessionFactory sessionFactory;
  private ServiceRegistry serviceRegistry;

  /**
   * configuracion de hibernate
   */
  private org.hibernate.cfg.Configuration cfg;

  private final boolean traceStatistics = CONFIG.getBoolean(HbSession.class.getName()
      + ".TRACE_STATISTICS", false);

  /**
   * El modo developer habilita ciertas opciones extra que ayudan al desarrollador como marcar las
   * sesiones a la base de datos de oracle, para identificar que lineas de codigo las abrieron
   */
  private static boolean developerMode = CONFIG.getBoolean(
      "com.torravio.common.DEVELOPER_MODE", false);
  
  /**
   * Recursos de persistencia que no se cargan al analizar el classpath
   */
  private static List<String> NO_LOAD_PERSISTENCE = Arrays.asList(CONFIG.getString(
      HbSession.class.getName() + ".NO_LOAD_PERSISTENCE", "").split(","));

  /**
   * Estadistica de sesionfactory
   */
  private final Map<String, Long> SESSION_FACTORY_STATS = new HashMap<String, Long>();

  public static HbSession getInstance() {
    return build(null, (String[])null);
  }

  /**
   *
   * @param classNames nombres de las clases que seran incluidas en la configuracion hibernate
   * @return hbsession
   */
  public static HbSession getInstance(final String... classNames) {
    return build(null, classNames);
  }
  
  /**
   * 
   * @deprecated se mantiene por compatibilidad, pero no debe usarse, debe usarse
   *             getInstance() o build()
   */
  @Deprecated
  public static HbSession getInstance(final boolean ignored, final String classPath) {
    return build(classPath);
  }
 
  /**
   * Construye un HbSession
   * 
   *            classNames >> Si es no nulo sera usado como lista de clases que formaran parte de
   *            la configuracion de HbSession >> Si es null o tamaño 0 y SEARCH_CLASS_PATH esta
   *            FALSE, la lista de clases es obtenida leyendo archivos
   *            META-INF/services/persistence-classes >> Si SEARCH_CLASS_PATH es TRUE, se realiza
   *            un escaneo sobre classpath para detectar los mapeos hibernate hbm.xml (NO
   *            RECOMENDADO)
   * @return el hbSession construido
   */
  public synchronized static HbSession build(final String classPath, String... classNames) {
    // Si se envian nuevos parametros como clases a mapear y/o classpath
    // debe eliminarse la instancia actual para que sea reconstruida
    boolean classNamesEmpty = classNames == null || classNames.length == 0;
    // Reuses the singleton only when no class path or class names are passed; any explicit
    // argument closes and rebuilds it. If the instance is still null, this branch falls through
    // and builds one.
    if ((classPath == null && classNamesEmpty) || instance == null) {
      if (instance != null) {
        return instance;
      }
    } else {
      // Closes the old SessionFactory before dropping it, so sessions already handed out from it
      // stop working.
      instance.closeSession();
      instance = null;
    }

    
    String classPathNew = classPath;
    if (classPathNew == null) {
      // A configured persistence directory puts every .jar in it on the class loader before
      // mapping classes are loaded by name; a path that is not a directory is ignored.
      classPathNew = PropertiesHandler.getSystemPath("persistence");
      if (classPathNew != null) {
        File dir = new File(classPathNew);
        if (dir.isDirectory()) {
          for (final File file : dir.listFiles()) {
            if (file.isFile() && file.getName().endsWith(".jar")) {
              ClassPathUtils.addToClassLoader(file);
            }
          }
        } else {
          classPathNew = null;
        }
      }
    }
    if (classPathNew == null) {
      // With no usable persistence directory, the JVM class path is scanned instead.
      classPathNew = System.getProperty("java.class.path");
    }

    // The class list comes from every persistence-classes file visible to the context class
    // loader; the set drops names repeated across files.
    if (classNamesEmpty && !CONFIG.getBoolean(HbSession.class.getName() + ".SEARCH_CLASS_PATH") ) {
      // Busca archivos persistence-classes y anade las clases en estos archivos a las clases que se
      // soportan en persistencia
      Set<String> classNamesSet = new HashSet<>();
      ClassLoader cl= Thread.currentThread().getContextClassLoader();
      try {
        
        String archivo = "META-INF/services/persistence-classes";
        Enumeration<URL> resources = cl.getResources(archivo);
        for(URL url: IterableEnumeration.get(resources)){
          try (InputStream stream = url.openStream()) {
            String classes = IOUtils.toString(stream, "UTF-8");
            // Splits on "\n" or "\r\n", and a trailing newline gives no extra entry because split
            // drops trailing empty strings.
            classNamesSet.addAll(Arrays.asList( classes.split("\r?\n") ));
          }
        }
      } catch (IOException ex){
        // A read failure leaves the set as collected so far; an empty result makes
        // buildSessionFactory scan the class path.
        LOGGER.warn("No se pudo leer el archivo persistence-classes", ex);
      }
      classNames = classNamesSet.toArray(new String[]{});
    }
    
    instance = new HbSession(classPathNew, classNames);
    return instance;
  }

  /**
   * Construye la configuracion y el SessionFactory de hibernate
   * 
   * @param classNames nombres de las clases a configurar; si es null o tamaño 0, el classpath es
   *          analizado
   */
  private HbSession(final String classPath, final String... classNames) {
    buildSessionFactory(classPath, classNames);
  }

  public org.hibernate.cfg.Configuration getCfg() {
    return cfg;
  }

  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  /**
   * Obtiene una abierta para iniciar una transaccion
   * 
   * @return una Session
   */
  public Session openSession() {
    // CallerFinder is evaluated on every call, even when debug logging is off.
    LOGGER.debug("Abriendo nueva sesión desde " + CallerFinder.getCallerName());
    // Si la sesion fue cerrada externamente o aun ni siquiera se ha construido, se construye de
    // nuevo
    // ahorra tiempo al no crear una sesion nueva si la sesion actual esta disponible
    boolean openSession = true;
    try {
      // Reuses the thread's current Helper session while it is open; any error reading it,
      // including none being set, opens a new one.
      openSession = !Helper.getSession().isOpen();
    } catch (Exception e) {
      // En caso de error, se intenta crear una nueva
    }
    Session session = openSession ? sessionFactory.openSession() : Helper
        .getSession();

    if (openSession) {
      // Only newly opened sessions are counted and tagged; a reused session keeps the info set
      // when it was opened.
      updateStatsValue(OPEN);
      traceStatistics("Nueva sesión abierta");
      if (developerMode) {
        // Developer mode tags the Oracle session with caller data; otherwise Helper sets the
        // session info.
        setSessionInfo(session);
      } else {
        Helper.setSessionInfo();
      }
    } else {
      traceStatistics("Reusando sesión abierta");
    }
    return session;
  }

  /**
   * Obtiene una abierta para iniciar una transaccion mediante una conexion
   *
   * @param connection
   *
   * @return una Session
   */
  public Session openSession(Connection connection) {
    LOGGER.debug("Abriendo nueva sesión mediante una conexión desde " + CallerFinder.getCallerName());
    SessionBuilder sb = this.sessionFactory.withOptions();
    // The session runs on the given connection and does not go through the Helper reuse check.
    Session session = sb.connection(connection).openSession();
    updateStatsValue(OPEN);
    traceStatistics("Nueva sesión abierta mediante una conexión");
    // Unlike openSession(), Helper.setSessionInfo() is not called here outside developer mode.
    if (developerMode) {
      setSessionInfo(session);
    }
    return session;
  }
  
  /**
   * Este metodo NO usar a menos que se necesite expresamente, consume tiempo superfluo de CPU.
   * Abre siempre una sesion nueva sin reusar la sesion actual
   */
  public Session forceOpenSession() {
    LOGGER.debug("Abriendo nueva sesión desde " + CallerFinder.getCallerName());
    Session session = sessionFactory.openSession();
    updateStatsValue(OPEN);
    traceStatistics("Nueva sesión abierta");
    if (developerMode){
      setSessionInfo(session);
    }
    return session;
  }

  /**
   * Devuelve la instancia asociada a la sesion actual
   * 
   * @return
   */
  public Session getCurrentSession() {
    return sessionFactory.getCurrentSession();
  }

  public Dialect getDialect() {
    SessionFactoryImpl sfi = (SessionFactoryImpl)sessionFactory;

    return sfi.getDialect();
  }

  /**
   * Cierra la sesion de hibernate
   */
  public void closeSession() {
      // Closes the whole SessionFactory, not a single session; afterwards this instance cannot
      // open sessions until build() replaces it.
      sessionFactory.close();
      traceStatistics("SesionFactory cerrada");

  }

  private void buildStats() {
    // Both counters must exist before updateStatsValue runs, because it unboxes them and would
    // throw NullPointerException on a missing key.
    SESSION_FACTORY_STATS.put(OPEN, 0L);
    SESSION_FACTORY_STATS.put(CLOSED, 0L);
  }

  public void traceStatistics(final String message) {
    traceStatistics(message, false);
  }

  private void traceStatistics(final String message, final boolean firstTime) {
    LOGGER.info(message + ". Thread [" + Thread.currentThread().getName() + "]");
    if (traceStatistics) {
      LOGGER.info("########ESTADISTICAS DE LA SESION########");
      if (firstTime) {
        Map<String, Object> stats = getSessionFactoryStatus();
        // Entity names come back as a String array from Hibernate statistics, so its length is the
        // number of mapped beans.
        Integer beanCount = ((String[])stats.get(NAME)).length;
        Date startTime = (Date)stats.get(START_TIME);
        SimpleDateFormat sdf = new SimpleDateFormat("HH':'mm':'ss");
        LOGGER.info("Beanes cargados: " + beanCount);
        LOGGER.info("Hora de inicio: " + sdf.format(startTime));
      } else {
        Long openCount = SESSION_FACTORY_STATS.get(OPEN);
        Long closeCount = SESSION_FACTORY_STATS.get(CLOSED);
        LOGGER.info("Sesiones abiertas: " + openCount);
        LOGGER.info("Sesiones cerradas: " + closeCount);
      }

      LOGGER.info("#########################################");
    }
  }

  /**
   * Permite agregar algun valor identificativo a la sesion. Solo funciona con Oracle
   * 
   * @param session
   */
  private void setSessionInfo(Session session) {
    SessionFactoryImpl imp = (SessionFactoryImpl)session.getSessionFactory();
    Dialect dialect = imp.getDialect();

    // The check looks only at the dialect class name, so any dialect whose simple name starts with
    // "Oracle" qualifies.
    if (!dialect.getClass().getSimpleName().startsWith("Oracle")) {
      LOGGER.warn("No se pueden establecer parametros de sesion a una sesion diferente de oracle");
    } else {
      CallableStatement cs = null;
      try {
        // Index 2 skips this method and openSession/forceOpenSession, leaving the code that asked
        // for the session.
        StackTraceElement el = new Exception().getStackTrace()[2];
        String clientInfo = el.getClassName();
        String action = el.getMethodName() + ":" + el.getLineNumber();

        // The statements run on the session's own JDBC connection, so the identifiers apply to
        // that database session.
        Connection conn = ((SessionImpl) session).connection();
        cs = conn.prepareCall("{ call dbms_session.set_identifier(?) } ");
        cs.setString(1, Thread.currentThread().getName());
        cs.execute();
        // A SQLException on an earlier call skips the remaining calls; finally closes that statement.
        cs.close();

        cs = conn.prepareCall("{ call dbms_application_info.set_client_info(?) } ");
        cs.setString(1, clientInfo);
        cs.execute();
        cs.close();

        cs = conn.prepareCall("{ call sys.dbms_application_info.set_module(?, ?) }");
        cs.setString(1, MODULE);
        cs.setString(2, action);
        cs.execute();
        cs.close();
      } catch (SQLException ex) {
        LOGGER.error("\n\n\nProblemas al agregar informacion de la sesion", ex);
      } finally {
        try {
          if (cs != null) {
            cs.close();
          }
        } catch (SQLException ex) {
        }
      }
    }
  }

  /**
   * Synchronized because the counters are read, incremented and written back as a unit; any key
   * other than OPEN or CLOSED leaves both unchanged.
   */
  public synchronized void updateStatsValue(final String key) {
    Long openSessions = SESSION_FACTORY_STATS.get(OPEN);
    Long closedSessions = SESSION_FACTORY_STATS.get(CLOSED);

    if (OPEN.equals(key)) {
      openSessions++;
    } else if (CLOSED.equals(key)) {
      closedSessions++;
    }

    SESSION_FACTORY_STATS.put(OPEN, openSessions);
    SESSION_FACTORY_STATS.put(CLOSED, closedSessions);
  }

  /**
   * Obtiene el estatus del sessionfactory de hibernate
   * 
   * @return
   */
  public Map<String, Object> getSessionFactoryStatus() {
    Statistics stat = sessionFactory.getStatistics();
    Map<String, Object> m = new HashMap<String, Object>();
    m.put(NAME, stat.getEntityNames());
    // Counts are stored as strings, while START_TIME holds a java.sql.Date and NAME a String
    // array.
    m.put(OPEN, String.valueOf(stat.getSessionOpenCount()));
    m.put(CLOSED, String.valueOf(stat.getSessionCloseCount()));
    m.put(START_TIME, new Date(stat.getStartTime()));

    return m;
  }

  /**
   * 
   * @param classNames nombres de las clases que tiene que configurar. Si es null o tamaño 0, el
   *          classpath es analizado
   */
  private void buildSessionFactory(final String classPath, final String... classNames) {
    String[] classNamesNew = classNames;
    buildStats();

    Set<String> resources = new HashSet<String>();
    // With no class names, mappings come from a class path scan for .hbm.xml and .jpa.txt
    // resources.
    if (classNamesNew == null || classNamesNew.length == 0) {
      // Esto no es lo recomendable, se debe manejar un archivo persistence-classes para simplificar
      // el uso y los recursos que se gastan en identificar las clases que tienen persistencia
      classNamesNew = new String[0];
      resources.addAll(ClassPathUtils.find(HBM_XML, classPath));
      resources.addAll(ClassPathUtils.find(JPA_TXT, classPath));
    }

    LOGGER.info("Iniciando configuracion de hibernate... ");
    this.cfg = new org.hibernate.cfg.Configuration();

    // Realiza configuracion general
    cfg.configure("/HbConfiguration.xml");
    
    // Anade la configuracion as clases indicadas
    for (final String name : classNamesNew) {
      try {
        LOGGER.info("Cargando: " + name);
        Class c = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        try {
          // Tries the hbm.xml mapping first and falls back to annotations when Hibernate reports a
          // MappingException for the class.
          cfg.addClass(c);
        } catch (MappingException e) {
          cfg.addAnnotatedClass(c);
        }
      } catch (ClassNotFoundException e) {
        // Classes that fail to load or map are logged and skipped, so the factory may build with
        // fewer entities than listed.
        LOGGER.error(e);
      } catch (MappingException e) {
        LOGGER.error(e);
      }
    }

    // Anade configuracion de las clases detectadas en el classpath
    for (final String name : resources) {
      try {
        // Exclusion matches the exact resource name from the scan, so entries in
        // NO_LOAD_PERSISTENCE must use the same path form.
        if (!NO_LOAD_PERSISTENCE.contains(name)) {
          LOGGER.info("Cargando: " + name);
          if (name.endsWith(HBM_XML)) {
            cfg.addResource(name);
          } else if (name.endsWith(JPA_TXT)) {
            // Turns a resource path into a class name, e.g. com/x/Foo.jpa.txt becomes com.x.Foo
            // when the separator is '/'.
            String className = name.replace(JPA_TXT, "")
                .replace(File.separatorChar, '.');
            cfg.addAnnotatedClass(Class.forName(className));
          }
        }
      } catch (ClassNotFoundException e) {
        LOGGER.error(e);
      } catch (MappingException e) {
        LOGGER.error(e);
      }
    }

    // Construccion del sessionFactory
    LOGGER.info("Configuración lista, construyendo SessionFactory...");
    serviceRegistry = new ServiceRegistryBuilder().applySettings(cfg.
            getProperties()).buildServiceRegistry();
    sessionFactory = cfg.buildSessionFactory(serviceRegistry);
    // Passing true logs bean count and start time instead of the open and closed counters.
    traceStatistics("SessionFactory construida", true);

    // Called reflectively so the code still compiles and runs without the Oracle driver; a missing
    // class or method is ignored silently.
    if (getDialect().getClass().getSimpleName().startsWith("Oracle")) {
      // desactiva setGetLobPrecision en el driver de Oracle, si el driver lo soporta
      try {
        Class<?> metaDataClass = Class.forName("oracle.jdbc.driver.OracleDatabaseMetaData");
        Method setGetLobPrecision = metaDataClass.getMethod("setGetLobPrecision", new Class<?>[]{boolean.class});
        // A null target because the method is invoked as static.
        setGetLobPrecision.invoke(null, new Object[]{false});
      } catch (ClassNotFoundException ex) {
        // se ignora
      } catch (NoSuchMethodException ex) {
        // se ignora
      } catch (Throwable ex) {
        LOGGER.warn("No se pudo parchear el driver de Oracle, ignorando", ex);
      }
    }
  }

  /**
   * Provee un valor del tipo esperado de acuerdo al mapeo hibernate del Campo de un Bean
   * 
   * @param pBean
   * @param pCampo
   * @param pValue
   * @return
   * @throws Exception
   */
  public Object convertValueType(String pBean, final String pCampo, final Object pValue)
      throws Exception {
    Object newvalue = null;
    PersistentClass c = cfg.getClassMapping(pBean);
    String type;
    // Matches the field against table columns ignoring case; the type is taken from the column's
    // mapped value.
    Iterator it = c.getTable().getColumnIterator();
    Column column = null;
    boolean found = false;
    while (it.hasNext()) {
      column = (Column)it.next();
      if (column.getName().equalsIgnoreCase(pCampo)) {
        found = true;
        break;
      }
    }
    if (!found) {
      throw new TorravioException("HB007", "CAMPO {0} NO DEFINIDO EN LA TABLA {1}", new Object[] {
          pCampo, c.getTable().getName()});
    }
    SimpleValue simplevalue = (SimpleValue)column.getValue();
    type = simplevalue.getTypeName();
    LOGGER.debug(c.getTable().getName() + "." + column.getName() + ":" + type);
    // Returns the value as is when its class name already equals the mapped type name.
    if (pValue.getClass().getName().compareTo(type) == 0) {
      newvalue = pValue;
    } else {
      if (type.compareTo("java.lang.String") == 0) {
        // For a String column the value is returned without conversion, even when its class
        // differs.
        newvalue=pValue;
      }
      if (type.compareTo("java.lang.Integer") == 0) {
        newvalue = Integer.valueOf(pValue.toString());
      }
      if (type.compareTo("java.lang.Long") == 0) {
        newvalue = Long.valueOf(pValue.toString());
      }
      if (type.compareTo("java.math.BigDecimal") == 0) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
        // Fixed symbols make '.' the decimal separator whatever the default locale, e.g. "1,234.5"
        // parses to 1234.5; parsing straight to BigDecimal keeps every digit of long values.
        DecimalFormat df = new DecimalFormat("#,##0.#######", dfs);
        df.setParseBigDecimal(true);
        newvalue = df.parse(pValue.toString());
      }
      if (type.compareTo("java.sql.Date") == 0) {
        SimpleDateFormat sdf = FormatDates.getInstance().getTransportDateFormat();
        newvalue = new java.sql.Date(sdf.parse(pValue.toString()).getTime());
      }
      if (type.compareTo("java.sql.Timestamp") == 0) {
        try {
          // Tries the JDBC escape format first, e.g. "2000-01-31 10:20:30.0"; anything else falls
          // back to the transport format.
          return java.sql.Timestamp.valueOf(pValue.toString());
        } catch (Exception e) {
          SimpleDateFormat sdf = FormatDates.getInstance().getTransportDatetimeFormat();
          String valor;
          try {
            valor = pValue.toString();
            if (valor.length() == 10) {
              // A 10-character value is treated as a bare date and padded to midnight before
              // parsing.
              valor = valor + " 00:00:00.0";
            }
            newvalue = new java.sql.Timestamp(sdf.parse(valor).getTime());
          } catch (Exception ex) {
            // A parse failure is logged and thrown, as for the other types.
            LOGGER.error(ex);
            throw ex;
          }
        }
      }
    }
    // Mapped types not handled above also produce null.
    return newvalue;
  }

  /**
   * Obtiene el nombre del bean mapeado a partir del tablename
   * 
   * @param pTablename
   * @return
   */
  public String getBeanname(final String pTablename) {
    Iterator<PersistentClass> itr = cfg.getClassMappings();
    while (itr.hasNext()) {
      PersistentClass pc = itr.next();
      // Returns the first mapping whose table name matches ignoring case; with several mappings on
      // one table, iteration order decides.
      if (pc.getTable().getName().equalsIgnoreCase(pTablename)) {
        return pc.getClassName();
      }
    }
    throw new TorravioException("GEN016", "BEAN NO DEFINIDO PARA LA TABLA {0}",
        new Object[] {pTablename});
  }

  /**
   * Obtiene el primary key de un bean cuando ese es simple
   * 
   * @param pBean
   * @return
   */
  public String getFieldnameByPkSingleField(Class<?> pBean) {
    List<Column> columns = getKeyColumns(pBean);

    if (columns.size() == 1) {
      return columns.get(0).getName().toUpperCase();
    }
    if (columns.size() > 1) {
      throw new TorravioException("HB008", "EL BEAN {0} TIENE UN PRIMARY KEY COMPUESTO ",
          new Object[] {pBean.getName()});
    }
    // Returns null for a bean whose key has no columns.
    return null;
  }

  /**
   * Obtiene los nombres de las colunmas mapeadas en el bean
   *
   * @param pBean
   * @return
   */
  public List<String> getFields(Class<?> pBean) {
    List<String> cols=new LinkedList<String>();
    cols.addAll(getFieldsPrimaryKey(pBean));
    // Root table columns are added after the key columns, skipping the key columns already listed.
    for (Column column : getRootColumns(pBean)) {
      if (!cols.contains(column.getName().toUpperCase())) {
        cols.add(column.getName().toUpperCase());
      }
    }
    return cols;
  }

  /**
   * Obtiene los nombres de las colunmas del primary key del bean
   * 
   * @param pBean
   * @return
   */
  @SuppressWarnings("unchecked")
  public List<String> getFieldsPrimaryKey(Class<?> pBean) {
    List<String> lFieldspk = new LinkedList<String>();
    for (Column column : getKeyColumns(pBean)) {
      lFieldspk.add(column.getName().toUpperCase());
    }
    return lFieldspk;
  }

  /**
   * Obtiene el nombre del campo version
   * 
   * @param pBean
   * @return
   */
  public String getFieldVersion(Class<?> pBean) {
    PersistentClass c = getPersistentClass(pBean);
    if (c.getVersion() != null) {
      return c.getVersion().getName();
    } else {
      return null;
    }
  }

  /**
   * Obtiene el nombre de la propiedad java correspondiente a un campo
   * 
   * @param pBean
   * @param pField
   * @return
   */
  public String getJavaProperty(final Class<?> pBean, final String pField) {
    List<Column> columns = getKeyColumns(pBean);
    for (Column column : columns) {
      if (column.getName().equalsIgnoreCase(pField)) {
        // A single-column key maps to the property "pk"; composite key parts map to "pk." plus the
        // lowercased field.
        if (columns.size() == 1) {
          return "pk";
        } else {
          return "pk." + pField.toLowerCase();
        }
      }
    }
    for (Property property : getProperties(pBean)) {
      if (property.getName().equalsIgnoreCase(pField)) {
        // Returns the property name as declared, whatever the case of the field.
        return property.getName();
      }
    }
    throw new TorravioException("HB007", "EL CAMPO {0} NO EXISTE EN EL BEAN {1}", new Object[] {
        pField, pBean.getName()});
  }

  /**
   * Obtiene el tipo de dato del campo del bean
   * 
   * @param pBean
   * @param pField
   * @return
   */
  public Type getJavaPropertyType(final Class<?> pBean, final String pField) {
    for (Property property : getProperties(pBean)) {
      if (property.getName().equalsIgnoreCase(pField)) {
        return property.getType();
      }
    }
    throw new TorravioException("HB007", "EL CAMPO {0} NO EXISTE EN EL BEAN {1}", new Object[] {
        pField, pBean.getName()});
  }

  /**
   * Obtiene el nombre de la tabla
   * 
   * @param pBean
   * @return
   */
  public String getTableName(Class<?> pBean) {
    PersistentClass c = getPersistentClass(pBean);
    return c.getTable().getName().toUpperCase();
  }

  /**
   * Indica si el campo es una columna de la tabla mapeada del bean
   * 
   * @param pBean
   * @param pField
   * @return
   */
  public boolean isJavaProperty(final Class<?> pBean, final String pField) {
    for (Column column : getColumns(pBean)) {
      if (column.getName().equalsIgnoreCase(pField)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Indica si una propiedad es obligatorioa
   * 
   * @param pBean
   * @param pField
   */
  public boolean isNotNull(Class<?> pBean, final String pField) {
    for (Property property : getProperties(pBean)) {
      if (property.getName().equalsIgnoreCase(pField)) {
        return !property.isOptional();
      }
    }
    throw new TorravioException("HB007", "EL CAMPO {0} NO EXISTE EN EL BEAN {1}", new Object[] {
        pField, pBean.getName()});
  }

  private PersistentClass getPersistentClass(Class<?> clase) throws TorravioException {
    PersistentClass c = cfg.getClassMapping(clase.getName());
    if (c == null) {
      throw new TorravioException("HB008", "LA CLASE {0} NO ES UN BEAN", new Object[] {clase
          .getName()});
    }
    return c;
  }

  private List<Property> getProperties(Class<?> clase) {
    PersistentClass c = getPersistentClass(clase);
    return IteratorUtils.toList(c.getPropertyIterator());
  }

  private List<Column> getRootColumns(Class<?> clase) {
    PersistentClass c = getPersistentClass(clase);
    return IteratorUtils.toList(c.getRootTable().getColumnIterator());
  }

  private List<Column> getColumns(Class<?> clase) {
    PersistentClass c = getPersistentClass(clase);
    return IteratorUtils.toList(c.getTable().getColumnIterator());
  }

  private List<Column> getKeyColumns(Class<?> clase) {
    PersistentClass c = getPersistentClass(clase);
    // Key columns come from the mapping's key value, so a composite key yields one entry per
    // column.
    return IteratorUtils.toList(c.getKey().getColumnIterator());
  }

  /**
   * 
   * @deprecated se mantiene por compatibilidad, pero no debe usarse, debe usarse openSession
   */
  @Deprecated
  public Session getSession()
  {
    return openSession();
  }

  /**
   * 
   * @deprecated se mantiene por compatibilidad, pero no debe usarse, debe usarse openSession
   */
  @Deprecated
  public Session getSession(Connection connection)
  {
    return openSession(connection);
  }

  /**
   * 
   * @deprecated se mantiene por compatibilidad, pero no debe usarse, debe usarse closeSession
   */
  @Deprecated
  public void close() {
    closeSession();
  }
}
