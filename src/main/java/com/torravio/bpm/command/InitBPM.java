package com.torravio.bpm.command;

import org.jbpm.api.Configuration;

/**
 * Inicia el contexto BPM: construye el motor que usan los clientes BPMProcessor
 */
public class InitBPM {

    public InitBPM() {
        // Called only to build the process engine at startup; the returned engine is discarded.
        Configuration.getProcessEngine();
    }
}
