/*
 * Base thread for BPM services whose lifecycle is driven by keys in the fitbpmserver
 * configuration, each prefixed with the subclass's full class name. run starts the execute loop
 * only when executeOnStartup is true. The loop repeats execute every period minutes when
 * executeByPeriods is set, repeats it at once when executeOnRuntime is set, and otherwise runs it
 * once. interrupt can run the loop again for executeOnShutdown, then clears running, calls
 * shutdown and sets the interrupt flag.
 */
package com.torravio.bpmserver;

import com.torravio.common.logger.TorravioLogger;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Definición de un servicio para el bpm, ya sea que corra con asincronización o periódicamente
 */
public abstract class ServiceBpm extends Thread {

    public static final Logger LOGGER = TorravioLogger.getLogger();
    private static final Configuration CONFIG=FitBpmServerParam.getConfig();
    private boolean running = false;
    
    /**
     * Ejecuta el servicio
     * @throws Exception Cuando ocurre algún error
     */
    public abstract void execute() throws Exception;

    /**
     * Cierra el servicio
     */
    public abstract void shutdown();
    
    @Override
    public void run() {
        // A service interrupted before its thread ran stays stopped
        if (isExecuteOnStartup() && !isInterrupted()) {
            setRunning(true);
            runThread();
        }
        setRunning(false);
    }
    
    /**
     * Ejecuta el thread
     */
    private void runThread() {
        LOGGER.info("Ejecutando del servicio " + getName() + "...");
        while (isRunning()) {
            try {
                execute();
                // In the run-once case, a startup run calls interrupt on itself, which goes
                // through the shutdown steps there before the break.
                if (!isExecuteByPeriods() || isInterrupted()) {
	                	if (!isExecuteOnRuntime()) {
	                		LOGGER.info("Servicio " + getName() + " ejecutado una sola vez");
	                		if (isExecuteOnStartup()) {
	                			interrupt();
	                		}
	                		break;
	                	}
                }
                else {
	                	// The period is slept one minute at a time, rechecking running each time.
	                	// A period of 5 waits up to five minutes and stops within a minute of
	                	// setRunning(false); a period of 0 loops with no pause.
	                	for (int i = 0; i < getPeriod() && isRunning(); i++) {
	                		Thread.sleep(60000);
	                	}
                }
            } catch (InterruptedException e) {
                // No break is needed here: running is now false, so the while test ends the loop.
                setRunning(false);
                LOGGER.info("Hilo " + getName() + " interrumpido", e);
            } catch (Exception e) {
                setRunning(false);
                LOGGER.error("Error desconocido en " + getName(), e);
                break;
            }
        }
        LOGGER.info("Ejecucion del servicio " + getName() + " terminada");
    }
    
    /**
     * Interrumpe el thread
     */
    @Override
    public void interrupt() {
        LOGGER.info("Finalizando servicio " + getName() + "...");
        // This shutdown pass runs runThread on the thread that called interrupt, not on the
        // service's own thread.
        if (isExecuteOnShutdown()) {
            setRunning(true);
            runThread();
        }
        setRunning(false);
        shutdown();
        super.interrupt();
        LOGGER.info("Servicio " + getName() + " finalizado completamente");
    }
    
    public boolean isRunning() {
        return running;
    }

    /**
     * Establece que si se está corriendo
     * @param running El indicativo de si está corriendo
     */
    public void setRunning(boolean running) {
        this.running = running;
    }
    
    public boolean isExecuteOnStartup() {
        return CONFIG.getBoolean(getClass().getName() + ".executeOnStartup", true);
    }

    public boolean isExecuteOnShutdown() {
        return CONFIG.getBoolean(getClass().getName() + ".executeOnShutdown", false);
    }

    public boolean isExecuteOnRuntime() {
        return CONFIG.getBoolean(getClass().getName() + ".executeOnRuntime", false);
    }

    public boolean isExecuteByPeriods() {
        return CONFIG.getBoolean(getClass().getName() + ".executeByPeriods", false);
    }

    public Integer getPeriod() {
        return CONFIG.getInt(getClass().getName() + ".period", 0);
    }
}
