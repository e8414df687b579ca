/*
 * Lazily builds one shared holder of Hibernate session factories: a main one from /HbAuxiliar.xml
 * and an optional alternate one from /HbAuxiliar2.xml. Each accessor picks a factory per call from
 * the channel of the current request's Detail in RequestData. Requests on channel "XML" get the
 * alternate factory when it was built, and all others get the main one. getInstance must run
 * before any accessor, and close shuts both factories.
 */
package com.torravio.common.conectivity;

import com.torravio.common.RequestData;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.service.ServiceRegistryBuilder;

public final class HbSessionAuxiliar {

    /**
     * Shared instance, set once by createInstance and returned by getInstance.
     */
    private static HbSessionAuxiliar instance = null;
    /**
     * True while createInstance is building the instance; other callers of createInstance poll it.
     */
    private static boolean monitor = false;

    private SessionFactory mainSessionFactory;
    private SessionFactory alternateSessionFactory;
    private ServiceRegistry mainServiceRegistry;
    private ServiceRegistry alternateServiceRegistry;
    private final Configuration mainCfg = new Configuration();
    private Configuration alternateCfg;

    /**
     * Waits in 100 ms steps while the flag is set, then claims it and builds the instance if still
     * absent. The finally releases the flag even when the constructor throws, so a failed build
     * leaves instance null and a later call tries again.
     */
    private static void createInstance() throws Exception {
        while (monitor) {
            Thread.sleep(100);
        }
        monitor = true;
        try {
            if (instance == null) {
                instance = new HbSessionAuxiliar();
            }
        } finally {
            monitor = false;
        }
    }

    /**
     * only the first call creates the SessionFactory of hibernate
     */
    public static HbSessionAuxiliar getInstance() throws Exception {
        // Locking on the class lets only one thread at a time check and create the instance; every
        // later call just returns the stored one.
        synchronized (HbSessionAuxiliar.class) {
            if (instance == null) {
                createInstance();
            }
        }
        return instance;
    }

    /**
     * A failure while building the main factory is not caught, so it propagates out of getInstance
     * and no instance is kept.
     */
    private HbSessionAuxiliar() throws Exception {
        mainCfg.configure("/HbAuxiliar.xml");
        // The service registry built from the same properties must exist before the factory can be
        // built from it.
        mainServiceRegistry=new ServiceRegistryBuilder().applySettings(mainCfg.getProperties()).buildServiceRegistry();
        mainSessionFactory=mainCfg.buildSessionFactory(mainServiceRegistry);
        TorravioLogger.getLogger().info("SesionFactory auxiliar armado con exito");
 
  
        // The alternate configuration is optional; if it fails, alternateSessionFactory stays null
        // and the XML channel uses the main factory and configuration.
        try {
            alternateCfg = new Configuration();
            alternateCfg.configure("/HbAuxiliar2.xml");
            alternateServiceRegistry=new ServiceRegistryBuilder().applySettings(alternateCfg.getProperties()).buildServiceRegistry();
            alternateSessionFactory=alternateCfg.buildSessionFactory(alternateServiceRegistry);
        } catch (HibernateException he) {
        	TorravioLogger.getLogger().warn("No existe informacion para un SessionFactory auxiliar alternativo",he);
        }
        
    }

    /**
     * The main factory is closed first, and an exception from it propagates before the alternate
     * is closed; a failure closing the alternate is only logged.
     */
    public void close() throws Exception {
        mainSessionFactory.close();
        try {
        	if (alternateSessionFactory != null) {
        		alternateSessionFactory.close();
        	}
        } catch (HibernateException he) {
        	TorravioLogger.getLogger().warn("No se pudo cerrar un SessionFactory auxiliar alternativo",he);
        }
    }

    /**
     * Uses the same channel rule as defineSessionFactory, so the configuration and the factory
     * given for one request always match; RequestData.getDetail() must not be null.
     */
    public Configuration getCfg() {
        Detail detail=RequestData.getDetail();
        if ("XML".equals(detail.getChannel()) && alternateSessionFactory != null) {
        	return alternateCfg;
        } else {
        	return mainCfg;
        }
    }

    public Dialect getDialect() {
    	// The cast assumes the factory built by Configuration is a SessionFactoryImpl.
    	SessionFactoryImpl imp=(SessionFactoryImpl)defineSessionFactory();
    	return imp.getDialect();
    }
    
    /**
     * getSession and openSession each open a new session on every call; the caller owns it and
     * must close it.
     */
    public Session getSession() throws Exception {
        return defineSessionFactory().openSession();
    }

    public Session openSession() {
        return defineSessionFactory().openSession();
    }
    
    public SessionFactory getSessionFactory() {
    	return defineSessionFactory();
    }
    
    // El canal XML usa el SessionFactory alternativo
	private SessionFactory defineSessionFactory() {
        // The channel is compared case-sensitively with "XML"; a null channel is not equal, so it
        // selects the main factory.
        Detail detail=RequestData.getDetail();
        if ("XML".equals(detail.getChannel()) && alternateSessionFactory != null) {
        	return alternateSessionFactory;
        } else {
        	return mainSessionFactory;
        }
	}
    
}
