/*
 * Stand-in for jBPM 4's org.jbpm.api.ProcessEngine (the BPM engine is not served by any registry
 * here).
 */
package org.jbpm.api;

public interface ProcessEngine {

    ExecutionService getExecutionService();
}
