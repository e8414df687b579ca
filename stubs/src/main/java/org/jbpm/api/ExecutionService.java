/*
 * Stand-in for jBPM 4's org.jbpm.api.ExecutionService (the BPM engine is not served by any registry
 * here): only the members that the project's code calls.
 */
package org.jbpm.api;

import java.util.Map;
import java.util.Set;

public interface ExecutionService {

    /**
     * Any key works here; jBPM 4 needs a deployed definition with it.
     */
    ProcessInstance startProcessInstanceByKey(String processDefinitionKey, Map<String, ?> variables);

    /**
     * @return la ejecucion (instancia de proceso o ejecucion hija) con ese id, o null si ya no existe
     */
    Execution findExecutionById(String executionId);

    ProcessInstanceQuery createProcessInstanceQuery();

    /**
     * Envia una senal a la ejecucion: con nombre pasa a la actividad de ese nombre, sin nombre termina
     */
    ProcessInstance signalExecutionById(String executionId, String signalName);

    void setVariable(String executionId, String name, Object value);

    Object getVariable(String executionId, String name);

    Set<String> getVariableNames(String executionId);

    /**
     * Termina la instancia y la retira del motor
     */
    void endProcessInstance(String processInstanceId, String state);
}
