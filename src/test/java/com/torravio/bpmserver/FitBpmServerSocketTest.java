/*
 * Drives a FitBpmServerSocket over a real loopback socket, with one server started on a free port
 * for the whole class. send writes a Detail with Java serialization, reads the answer Detail, and
 * then writes the string "FIN". Requests without BPMInstanceName start a flow, and those that name
 * a pid are messages to that flow. The tests check the fields the server adds to the answer, the
 * detail stored in the engine and the TINSTANCIAFLUJO row.
 */
package com.torravio.bpmserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torravio.bpm.client.BPMProcessor;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowinstance;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jbpm.api.InMemoryExecutionService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J2 and J3: a caller starts a flow and sends messages to flows over the socket protocol.
 */
public class FitBpmServerSocketTest {

    /**
     * One instance serves all tests. It is started once in startServer and interrupted in
     * stopServer.
     */
    private static FitBpmServerSocket server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Builds the session factory before the server handles its first request.
        HbSession.getInstance();
        // The port is set in the configuration before the server object is created.
        FitBpmServerParam.getConfig().setProperty("fitbpmserver.port", StartupServletBPMTest.freePort());
        server = new FitBpmServerSocket();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // Interrupts the server thread and does not wait for it to end.
        server.interrupt();
    }

    @Test
    public void startsAFlow() throws Exception {
        // The answer reports the new flow's pid in __BPM_PID__ and names BPMInitFlow as the
        // handling class.
        Detail answer = send(detail("SOCKJ2-1"));

        String pid = answer.findFieldByName("__BPM_PID__").getStringValue();
        assertEquals("0", answer.getResponse().getCode());
        assertEquals("TRANSACCION REALIZADA CORRECTAMENTE", answer.getResponse().getUserMessage());
        assertEquals("SOCKJ2-1", answer.findFieldByName("__BPM_MSGID__").getValue());
        assertEquals("com.torravio.bpm.command.BPMInitFlow", answer.findFieldByName("_BPM_CLASSNAME").getValue());
        BPMProcessor flow = BPMProcessor.findProcessInstanceById(pid);
        assertEquals("SOCKJ2-1", ((Detail) flow.getVariable("detail")).getMessageId());

        // This test thread has no session of its own, so it binds one to read the row and closes
        // it in finally.
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            Tflowinstance row = Helper.getBean(Tflowinstance.class, "SOCKJ2-1");
            assertEquals(pid, row.getNombreinstancia());
            assertEquals("0", row.getFinalizado());
            assertEquals("|start", row.getActividadactual());
        } finally {
            Helper.closeSession();
        }
        // The new flow is still running, so EndFlows must leave its engine instance in place.
        new EndFlows().execute();
        assertNotNull("a running flow is left alone", BPMProcessor.findProcessInstanceById(pid));
    }

    @Test
    public void answersEachCallerWithItsOwnDetail() throws Exception {
        // Six callers connect at once. Each answer must carry its own caller's message id, so
        // answers mixed up between connections would fail the check.
        ExecutorService callers = Executors.newFixedThreadPool(6);
        List<Future<Detail>> answers = new ArrayList<Future<Detail>>();
        for (int i = 0; i < 6; i++) {
            final String messageId = "SOCKJ2-C" + i;
            answers.add(callers.submit(() -> send(detail(messageId))));
        }
        for (int i = 0; i < 6; i++) {
            Detail answer = answers.get(i).get();
            assertEquals("0", answer.getResponse().getCode());
            assertEquals("SOCKJ2-C" + i, answer.findFieldByName("__BPM_MSGID__").getValue());
        }
        callers.shutdown();
    }

    @Test
    public void givesUniqueProcessIdsAcrossStartsOfTheEngine() throws Exception {
        // Two fresh in-memory engines, started 5 ms apart, must not hand out the same process id
        // for key "041001".
        String before = new InMemoryExecutionService().startProcessInstanceByKey("041001", null).getId();
        Thread.sleep(5);
        assertNotEquals(before, new InMemoryExecutionService().startProcessInstanceByKey("041001", null).getId());
    }

    @Test
    public void sendsAMessageToAFlow() throws Exception {
        String pid = send(detail("SOCKJ3-1")).findFieldByName("__BPM_PID__").getStringValue();
        Detail message = detail("SOCKJ3-2");
        // BPMInstanceName points at the flow just started, which makes this detail a message to
        // that flow instead of a new start.
        message.findFieldByNameCreate("BPMInstanceName").setValue(pid);
        message.findFieldByNameCreate("APROBADO").setValue("S");
        // Language EN selects the English user message asserted below.
        message.setLanguage("EN");

        Detail answer = send(message);

        assertEquals("0", answer.getResponse().getCode());
        assertEquals("TRANSACTION COMPLETED SUCCESSFULLY", answer.getResponse().getUserMessage());
        Detail stored = (Detail) BPMProcessor.findProcessInstanceById(pid).getVariable("detail");
        assertEquals("SOCKJ3-2", stored.getMessageId());
        assertEquals("S", stored.findFieldByName("APROBADO").getValue());
    }

    @Test
    public void answersAnUnknownFlowWithItsError() throws Exception {
        Detail message = detail("SOCKJ3-3");
        // No engine instance has this pid. The answer is expected to carry BPM001, no __BPM_PID__,
        // and to be not commitable.
        message.findFieldByNameCreate("BPMInstanceName").setValue("SOCK.404");

        Detail answer = send(message);

        assertEquals("BPM001", answer.getResponse().getCode());
        assertEquals("BPM001: FLUJO SOCK.404 NO EXISTE <*>", answer.getResponse().getUserMessage());
        assertNull(answer.findFieldByName("__BPM_PID__"));
        assertFalse(answer.getResponse().isCommitable());
    }

    /**
     * Every request in these tests uses company 9002, subsystem 04, transaction 1001 and language
     * ES.
     */
    private static Detail detail(String messageId) {
        Detail detail = new Detail();
        detail.setMessageId(messageId);
        detail.setCompany(9002);
        detail.setLanguage("ES");
        detail.setSubsystem("04");
        detail.setTransaction("1001");
        return detail;
    }

    /** The caller's side of the protocol: the request, the answer, then one more object */
    private static Detail send(Detail request) throws Exception {
        // One ObjectOutputStream is reused for "FIN", because a new stream on the same socket
        // would write another stream header. The input stream is opened only after the request has
        // been flushed.
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(request);
            out.flush();
            Detail answer = (Detail) new ObjectInputStream(socket.getInputStream()).readObject();
            out.writeObject("FIN");
            out.flush();
            assertNotNull(answer.getResponse());
            return answer;
        }
    }
}
