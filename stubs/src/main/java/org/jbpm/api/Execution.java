/*
 * Stand-in for jBPM 4's org.jbpm.api.Execution (the BPM engine is not served by any registry here):
 * only the members that the project's code calls.
 */
package org.jbpm.api;

import java.util.Set;

/**
 * Una ejecucion de una instancia de proceso: su id, la actividad donde espera y sus ejecuciones hijas
 */
public interface Execution {

    String getId();

    boolean isEnded();

    /**
     * @return los nombres de las actividades activas de esta ejecucion
     */
    Set<String> findActiveActivityNames();

    /**
     * @param activityName nombre de la actividad
     * @return la ejecucion hija (a cualquier profundidad) que espera en esa actividad, o null
     */
    Execution findActiveExecutionIn(String activityName);
}
