/*
 * Runs on its own thread, loading a class by name and creating an instance, then logging success
 * or any failure as a warning.
 */
package com.torravio.common.conectivity;

import com.torravio.common.logger.TorravioLogger;

/**
 * Esta clase inicia el contexto BPM
 */
public class BPMInit extends Thread {

    @Override
    public void run() {
        try
        {
        	// Only the no-argument constructor runs and the instance is discarded; a missing class
        	// or constructor error is caught below.
        	Class.forName("com.torravio.bpm.command.InitBPM").newInstance();
        	TorravioLogger.getLogger().warn("Iniciado Contexto BPM");
        }
        catch (Exception exception)
        {
        	TorravioLogger.getLogger().warn(exception.getMessage(), exception);
        }
    }
}
