/*
 * Stand-in for jBPM 4's org.jbpm.api.ProcessInstanceQuery (the BPM engine is not served by any
 * registry here): lists the process instances the engine holds.
 */
package org.jbpm.api;

import java.util.List;

public interface ProcessInstanceQuery {

    List<ProcessInstance> list();
}
