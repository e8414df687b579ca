/*
 * Servlet that, on init, builds the Hibernate session factory from the web application's
 * WEB-INF/lib directory. It then starts one thread per class listed, comma-separated, under
 * fitbpmserver.services. Each class is created through its no-argument constructor: Thread
 * subclasses are started as they are, and other Runnables are wrapped in RunnableThreadWrapper.
 * Every started thread is kept in a static set, which destroy walks to interrupt them.
 */
package com.torravio.bpmserver;

import com.torravio.common.Runner;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Se encarga de iniciar los threads de los servicios configurados
 */
public class StartupServletBPM extends HttpServlet {

    private static final Logger LOGGER = TorravioLogger.getLogger();
    private static final Configuration CONFIG = FitBpmServerParam.getConfig();
    private static final Set<Thread> THREADS = new HashSet<Thread>();
    
    /**
     * Se encarga de iniciar el servicio
     * @param config La configuración del servlet
     */    
    @Override
    public void init(ServletConfig config) {
        // The session factory is built before any service starts, because the services open
        // Hibernate sessions.
        HbSession.build(config.getServletContext().getRealPath("") + "/WEB-INF/lib", new String[0]);
        startThreads();
    }

    /**
     * Inicia los servicios configurados
     */
    private void startThreads() {
        String[] services = CONFIG.getString("fitbpmserver.services").split(",");
        for (String className : services) {
            try {
                // Names are trimmed, so a list like a, b works. A bad name or a class that is not
                // Runnable is logged and skipped, and the remaining services still start.
                Class<?> service = Class.forName(className.trim());
                Runnable runnable = (Runnable) service.newInstance();
                // Si el servicio ya es un Thread se usa directamente, de otro modo se envuelve
                Thread thread = Thread.class.isAssignableFrom(service) ? (Thread) runnable : new RunnableThreadWrapper(runnable);
                THREADS.add(thread);
                thread.start();
            } catch (InstantiationException ex) {
                LOGGER.error(ex);
            } catch (IllegalAccessException ex) {
                LOGGER.error(ex);
            } catch (ClassNotFoundException ex) {
                LOGGER.error(ex);
            } catch (ClassCastException ex) {
                LOGGER.error(ex);
            }
        }
    }

    /**
     * Anula los threads
     */
    @Override
    public void destroy() {
        // ServiceBpm threads run their own shutdown steps inside interrupt, so destroy may block
        // until those steps finish.
        for (Thread thread : THREADS) {            
            thread.interrupt();            
        }
        super.destroy();
    }
    
    /**
     * Prepara el runner de un thread que corre como runnable
     */
    private class RunnableThreadWrapper extends Thread {

        private Runnable runnable;

        public RunnableThreadWrapper(Runnable runnable) {
            this.runnable = runnable;
            setName(runnable.getClass().getSimpleName() + "-Thread");
        }

        @Override
        public void run() {
            LOGGER.info("Iniciando thread " + getName());
            // A Runner gets its running flag set just before run, and cleared on interrupt before
            // the thread's own interrupt flag is set.
            if (runnable instanceof Runner) {
                ((Runner) runnable).setRunning(true);
            }
            runnable.run();
        }

        @Override
        public void interrupt() {
            LOGGER.info("Parando thread " + getName());
            if (runnable instanceof Runner) {
                ((Runner) runnable).setRunning(false);
            }
            super.interrupt();
        }
    }
}
