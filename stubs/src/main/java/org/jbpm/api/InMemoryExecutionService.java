/*
 * Stand-in for jBPM 4's execution service implementation (the BPM engine is not served by any
 * registry here): process instances live in memory in this JVM. There are no process definitions:
 * a new instance waits in the activity "start", a named signal moves an execution to the activity
 * of that name, an unnamed signal ends it.
 */
package org.jbpm.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps process instances in a map in this JVM with no process definitions, so the key only
 * prefixes the id and nothing survives a restart, unlike jBPM 4, which starts the latest deployed
 * definition for the key and persists executions in its database.
 */
public class InMemoryExecutionService implements ExecutionService {

    public static final String START_ACTIVITY = "start";

    /** Starts from the clock, so that ids stay unique across starts of the server */
    private final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    private final Map<String, ExecutionImpl> instances = new LinkedHashMap<String, ExecutionImpl>();

    public synchronized ProcessInstance startProcessInstanceByKey(String processDefinitionKey, Map<String, ?> variables) {
        ExecutionImpl instance = new ExecutionImpl(processDefinitionKey + "." + sequence.incrementAndGet(), null,
                START_ACTIVITY);
        if (variables != null) {
            instance.variables.putAll(variables);
        }
        instances.put(instance.getId(), instance);
        return instance;
    }

    public synchronized Execution findExecutionById(String executionId) {
        for (ExecutionImpl instance : instances.values()) {
            ExecutionImpl found = instance.find(executionId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public ProcessInstanceQuery createProcessInstanceQuery() {
        return new ProcessInstanceQuery() {
            public List<ProcessInstance> list() {
                synchronized (InMemoryExecutionService.this) {
                    return new ArrayList<ProcessInstance>(instances.values());
                }
            }
        };
    }

    public synchronized ProcessInstance signalExecutionById(String executionId, String signalName) {
        ExecutionImpl execution = get(executionId);
        if (execution.ended) {
            throw new IllegalStateException("execution " + executionId + " is ended");
        }
        // An unnamed signal ends the execution, and a name moves it straight to the activity of
        // that name, whereas jBPM takes the default outgoing transition or the outgoing transition
        // with that name.
        if (signalName == null) {
            execution.ended = true;
            execution.activity = null;
        } else {
            execution.activity = signalName;
        }
        return execution;
    }

    public synchronized void setVariable(String executionId, String name, Object value) {
        get(executionId).variables.put(name, value);
    }

    public synchronized Object getVariable(String executionId, String name) {
        return get(executionId).variables.get(name);
    }

    public synchronized Set<String> getVariableNames(String executionId) {
        return new TreeSet<String>(get(executionId).variables.keySet());
    }

    /**
     * The state argument is ignored here, while jBPM records it as the ended instance's state.
     */
    public synchronized void endProcessInstance(String processInstanceId, String state) {
        ExecutionImpl instance = get(processInstanceId);
        instance.ended = true;
        if (instance.parent == null) {
            instances.remove(processInstanceId);
        } else {
            instance.parent.children.remove(instance);
        }
    }

    private ExecutionImpl get(String executionId) {
        ExecutionImpl execution = (ExecutionImpl) findExecutionById(executionId);
        if (execution == null) {
            throw new IllegalArgumentException("execution " + executionId + " does not exist");
        }
        return execution;
    }

    /**
     * Una ejecucion en memoria; las hijas se crean con createExecution
     */
    public final class ExecutionImpl implements ProcessInstance {

        private final String id;
        private final ExecutionImpl parent;
        private final List<ExecutionImpl> children = new ArrayList<ExecutionImpl>();
        private final Map<String, Object> variables = new HashMap<String, Object>();
        private String activity;
        private boolean ended;

        private ExecutionImpl(String id, ExecutionImpl parent, String activity) {
            this.id = id;
            this.parent = parent;
            this.activity = activity;
        }

        /**
         * Crea una ejecucion hija que espera en la actividad dada, como lo hace un subproceso
         */
        public ExecutionImpl createExecution(String activityName) {
            synchronized (InMemoryExecutionService.this) {
                ExecutionImpl child = new ExecutionImpl(id + "." + sequence.incrementAndGet(), this, activityName);
                children.add(child);
                return child;
            }
        }

        public String getId() {
            return id;
        }

        public boolean isEnded() {
            return ended;
        }

        public Set<String> findActiveActivityNames() {
            Set<String> names = new TreeSet<String>();
            if (activity != null) {
                names.add(activity);
            }
            return names;
        }

        public Execution findActiveExecutionIn(String activityName) {
            synchronized (InMemoryExecutionService.this) {
                for (ExecutionImpl child : children) {
                    if (activityName.equals(child.activity)) {
                        return child;
                    }
                    Execution found = child.findActiveExecutionIn(activityName);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            }
        }

        private ExecutionImpl find(String executionId) {
            if (id.equals(executionId)) {
                return this;
            }
            for (ExecutionImpl child : children) {
                ExecutionImpl found = child.find(executionId);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
}
