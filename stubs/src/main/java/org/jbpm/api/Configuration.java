/*
 * Stand-in for jBPM 4's org.jbpm.api.Configuration (the BPM engine is not served by any registry
 * here): hands out the one in-memory engine of this JVM, so the socket server and the periodic
 * services see the same process instances.
 */
package org.jbpm.api;

public class Configuration {

    private static ProcessEngine processEngine;

    public static synchronized ProcessEngine getProcessEngine() {
        if (processEngine == null) {
            final ExecutionService executionService = new InMemoryExecutionService();
            processEngine = new ProcessEngine() {
                public ExecutionService getExecutionService() {
                    return executionService;
                }
            };
        }
        return processEngine;
    }
}
