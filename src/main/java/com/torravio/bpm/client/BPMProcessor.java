package com.torravio.bpm.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.api.Configuration;
import org.jbpm.api.Execution;
import org.jbpm.api.ExecutionService;

/**
 * Cliente de una instancia de proceso (o ejecución hija) del motor BPM
 */
public class BPMProcessor {

    /**
     * Every client gets its service from the engine returned by Configuration.getProcessEngine(),
     * so all clients share one engine.
     */
    private final ExecutionService executionService = Configuration.getProcessEngine().getExecutionService();
    /**
     * Stays null for a client built with the public constructor. Such a client is good only for
     * getExecutionService; the per-instance methods need it set.
     */
    private String pid;

    /**
     * Inicia una instancia de proceso
     * @param processKey La clave del proceso
     * @param variables Las variables iniciales
     * @return El cliente de la nueva instancia
     */
    public static BPMProcessor startProcessInstance(String processKey, Map<String, ?> variables) {
        BPMProcessor processor = new BPMProcessor();
        processor.pid = processor.executionService.startProcessInstanceByKey(processKey, variables).getId();
        return processor;
    }

    /**
     * Busca una instancia de proceso o ejecución
     * @param pid El id de la instancia
     * @return El cliente de la instancia o null si ya no existe
     */
    public static BPMProcessor findProcessInstanceById(String pid) {
        BPMProcessor processor = new BPMProcessor();
        // The id is checked against the engine before it is kept, so a non-null result refers to
        // an execution that existed at lookup time.
        if (processor.executionService.findExecutionById(pid) == null) {
            return null;
        }
        processor.pid = pid;
        return processor;
    }

    public ExecutionService getExecutionService() {
        return executionService;
    }

    public String getPid() {
        return pid;
    }

    public Set<String> getVariableNames() {
        return executionService.getVariableNames(pid);
    }

    public Object getVariable(String name) {
        return executionService.getVariable(pid, name);
    }

    public void setVariable(String name, Object value) {
        executionService.setVariable(pid, name, value);
    }

    /**
     * @return Las actividades activas de la instancia
     */
    public List<String> findActualStates() {
        // The active names are copied into a new list, so callers work on their own collection.
        return new ArrayList<String>(executionService.findExecutionById(pid).findActiveActivityNames());
    }

    /**
     * Busca la ejecución hija que espera en una actividad
     * @param activity La actividad
     * @return El id de la ejecución hija o null si no hay
     */
    public String findExecutionId(String activity) {
        Execution execution = executionService.findExecutionById(pid).findActiveExecutionIn(activity);
        return execution == null ? null : execution.getId();
    }

    /**
     * Envía una señal a la instancia
     * @param signal El nombre de la señal (null para la transición por defecto)
     */
    public void sendSign(String signal) {
        executionService.signalExecutionById(pid, signal);
    }

    /**
     * Termina la instancia en el motor
     */
    public void end() {
        // Every instance ended through this client gets the end state "ended".
        executionService.endProcessInstance(pid, "ended");
    }
}
