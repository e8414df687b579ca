/*
 * Stand-in for jBPM 4's org.jbpm.api.ProcessInstance (the BPM engine is not served by any registry
 * here): a process instance is its root execution.
 */
package org.jbpm.api;

public interface ProcessInstance extends Execution {
}
