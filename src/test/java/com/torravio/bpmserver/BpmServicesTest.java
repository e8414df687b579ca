/*
 * Tests the EndFlows and TimeoutManager services on flows started through BPMProcessor, using rows
 * inserted with plain SQL into the tables the services read. Each test gets a thread session from
 * openSession. run executes a service and then binds a new session, because the service closes the
 * thread's one. The fixture helpers build a Detail, start or branch a flow and record it in
 * TINSTANCIAFLUJO, and they must do this before the service runs. closeSession puts
 * fit.bpm.process back to true, so a test that switched it off cannot leak into the next test.
 */
package com.torravio.bpmserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torravio.bpm.client.BPMProcessor;
import com.torravio.bpm.client.BPMProperties;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowinstance;
import com.torravio.hb.persistence.gene.Tflowinstancevariable;
import com.torravio.hb.persistence.gene.TflowinstancevariableKey;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.jbpm.api.Configuration;
import org.jbpm.api.InMemoryExecutionService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J4 and J5: the periodic services on flows of the BPM engine and their rows in the database.
 */
public class BpmServicesTest {

    /**
     * Every Helper call needs a session bound to the thread, and run reuses this method to rebind
     * one after a service has run.
     */
    @Before
    public void openSession() {
        Helper.setSession(HbSession.getInstance().openSession());
    }

    @After
    public void closeSession() {
        // The property lives on shared configuration, so it is reset here even when a test failed
        // before restoring it.
        BPMProperties.getConfig().setProperty("fit.bpm.process", true);
        Helper.closeSession();
    }

    @Test
    public void endFlowsFinalizesFinishedFlowsOnly() throws Exception {
        // The _BPMEND value "1" marks a flow the test expects to be finalized, and "0" marks one
        // that must be left running.
        String finished = startFlow("ENDJ4-1", "1");
        String running = startFlow("ENDJ4-2", "0");
        // A variable set on the engine instance is expected later among the stored flow variables,
        // so finalization must carry it over.
        BPMProcessor.findProcessInstanceById(finished).setVariable("obs", "revisado");
        // Links an authorization row to the finished flow's process id. Its status is expected to
        // become "I" once the flow is finalized.
        sql("insert into tautorizacionflujo (cautorizacion, nombreinstancia) values (?, ?)", "ENDJ4-A", finished);

        // With fit.bpm.process off, the service must not end the finished flow, and finding the
        // instance afterwards proves that.
        BPMProperties.getConfig().setProperty("fit.bpm.process", false);
        run(new EndFlows());
        assertNotNull(BPMProcessor.findProcessInstanceById(finished));

        BPMProperties.getConfig().setProperty("fit.bpm.process", true);
        // The second run, with the switch on again, is the one expected to end and remove the
        // finished flow.
        run(new EndFlows());

        assertNull(BPMProcessor.findProcessInstanceById(finished));
        // The finalizado flag, the authorization status and the stored "obs" and "detail"
        // variables are all results of that single finalization.
        assertEquals("1", Helper.getBean(Tflowinstance.class, "ENDJ4-1").getFinalizado());
        assertEquals("I", Helper.createSQLQuery("select estatus from tautorizacionflujo where cautorizacion='ENDJ4-A'")
                .uniqueResult());
        assertEquals("revisado", variable("ENDJ4-1", "obs"));
        assertTrue(variable("ENDJ4-1", "detail").contains("ENDJ4-1"));
        // The running flow keeps its engine instance and finalizado "0", and gets no stored
        // detail.
        assertNotNull(BPMProcessor.findProcessInstanceById(running));
        assertEquals("0", Helper.getBean(Tflowinstance.class, "ENDJ4-2").getFinalizado());
        assertNull(variable("ENDJ4-2", "detail"));
    }

    @Test
    public void timeoutManagerSignalsOverdueFlows() throws Exception {
        // MAX_NOTIFICACIONES is defined only for company 9005. The flow of company 9006 has no
        // such parameter, and the test expects that to be logged as a GEN666 error.
        sql("insert into tcompaniaparametrossistema (cparametrosistema, cpersona_compania, fhasta, valornumerico)"
                + " values ('MAX_NOTIFICACIONES', 9005, ?, 2)", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // timeAuth is "5 minutes", so a notification 10 minutes old is overdue and one 1 minute
        // old is not. The 9006 flow is overdue but has no parameter.
        String overdue = waitingChild("TMJ5-1", 9005, 10);
        String notDue = waitingChild("TMJ5-2", 9005, 1);
        String noParameter = waitingChild("TMJ5-3", 9006, 10);
        final List<LoggingEvent> errors = new ArrayList<LoggingEvent>();
        // Collects every event logged on the ServiceBpm logger, so the GEN666 error can be
        // searched for after the run.
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                errors.add(event);
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(ServiceBpm.class).addAppender(appender);
        try {
            run(new TimeoutManager());
        } finally {
            // Removing the appender in finally keeps it from staying on a shared logger if the
            // service throws.
            Logger.getLogger(ServiceBpm.class).removeAppender(appender);
        }

        BPMProcessor child = BPMProcessor.findProcessInstanceById(overdue);
        // The overdue child moved to TIMEOUT, and _AUTH_HISTORY counts one notification for the
        // notified user.
        assertEquals(Arrays.asList("TIMEOUT"), child.findActualStates());
        assertEquals("{\"jperez\":1}",
                ((Detail) child.getVariable("detail")).findFieldByName("_AUTH_HISTORY").getValue());
        child = BPMProcessor.findProcessInstanceById(notDue);
        assertEquals(Arrays.asList("aprobar"), child.findActualStates());
        assertNull(((Detail) child.getVariable("detail")).findFieldByName("_AUTH_HISTORY"));
        // The flow of the company without the parameter stays in aprobar even though it is
        // overdue.
        assertEquals(Arrays.asList("aprobar"), BPMProcessor.findProcessInstanceById(noParameter).findActualStates());
        boolean gen666 = false;
        for (LoggingEvent event : errors) {
            // An event logged without a throwable has no ThrowableInformation, so it becomes null
            // and cannot match.
            Object thrown = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
            gen666 |= thrown instanceof TorravioException && "GEN666".equals(((TorravioException) thrown).getCode());
        }
        assertTrue(gen666);
    }

    /** Runs the service as the server does; it closes the thread's session when it ends */
    private void run(ServiceBpm service) throws Exception {
        service.execute();
        // The service closed the thread's session, and the assertions that follow go through
        // Helper, so a new session is bound here.
        openSession();
    }

    /** A flow waiting in "aprobar", with a child execution there whose detail was notified minutes ago */
    private String waitingChild(String messageId, int company, int minutesAgo) throws Exception {
        BPMProcessor flow = BPMProcessor.startProcessInstance("TM", Collections.<String, Object>emptyMap());
        flow.sendSign("aprobar");
        saveInstance(messageId, flow.getPid(), "|aprobar");
        // The child execution is created by casting to the in-memory engine's ExecutionImpl. Its
        // id is returned instead of the parent's, so both the service and the assertions act on
        // the child.
        String child = ((InMemoryExecutionService.ExecutionImpl) Configuration.getProcessEngine().getExecutionService()
                .findExecutionById(flow.getPid())).createExecution("aprobar").getId();
        Detail detail = detail(messageId, company);
        detail.findFieldByNameCreate("_USER_NOTIFY").setValue("jperez");
        detail.findFieldByNameCreate("_NOTIFY_TIME").setValue(
                new Timestamp(ApplicationDates.getDBTimestamp().getTime() - minutesAgo * 60000L));
        BPMProcessor processor = BPMProcessor.findProcessInstanceById(child);
        // timeAuth is the allowed wait. The detail carries the notified user and the notify time
        // the wait is measured from.
        processor.setVariable("timeAuth", "5 minutes");
        processor.setVariable("detail", detail);
        return child;
    }

    private String startFlow(String messageId, String bpmEnd) throws Exception {
        Detail detail = detail(messageId, 9005);
        detail.findFieldByNameCreate("_BPMEND").setValue(bpmEnd);
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("detail", detail);
        // Starts process "EF" with the detail as its only variable, then records the message id,
        // the pid and the activity "|start".
        String pid = BPMProcessor.startProcessInstance("EF", variables).getPid();
        saveInstance(messageId, pid, "|start");
        return pid;
    }

    private static Detail detail(String messageId, int company) {
        Detail detail = new Detail();
        detail.setMessageId(messageId);
        detail.setCompany(company);
        return detail;
    }

    private static void saveInstance(String messageId, String pid, String activity) {
        // The insert is positional: message id, instance name (the pid), finalizado '0' and the
        // current activity. It depends on the table's column order.
        sql("insert into TINSTANCIAFLUJO values (?, ?, '0', ?)", messageId, pid, activity);
    }

    /**
     * Each statement runs and commits in its own Helper transaction. Parameters are bound by
     * zero-based position.
     */
    private static void sql(String sql, Object... values) {
        Helper.beginTransaction();
        org.hibernate.SQLQuery query = Helper.createSQLQuery(sql);
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i, values[i]);
        }
        query.executeUpdate();
        Helper.commitTransaction();
    }

    /**
     * Reads a stored flow variable by its (message id, name) key and converts its value to a
     * String. The result is null when no row exists.
     */
    private static String variable(String messageId, String name) {
        Tflowinstancevariable row = Helper.getBean(Tflowinstancevariable.class,
                new TflowinstancevariableKey(messageId, name));
        return row == null ? null : BeanManager.convertObject(row.getValor(), String.class);
    }
}
