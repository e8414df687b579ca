/*
 * Checks the lifecycle of StartupServletBPM by looking for its service threads by name, and checks
 * that a TimeoutManager interrupted before start ends. The servlet gets proxy ServletConfig and
 * ServletContext objects. Every config method returns the context, and every context method
 * returns "target". freePort is also used by FitBpmServerSocketTest.
 */
package com.torravio.bpmserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import com.torravio.bpm.client.BPMProcessor;

import org.junit.Test;

/**
 * J1: the servlet builds the session factory, starts the configured services, and destroy() ends them.
 */
public class StartupServletBPMTest {

    /**
     * Thread names of the services the servlet is expected to start.
     */
    private static final List<String> SERVICES = Arrays.asList("FitServerSocket", "EndFlows", "TimeoutManager");

    @Test
    public void startsAndStopsTheServices() throws Exception {
        int port = freePort();
        FitBpmServerParam.getConfig().setProperty("fitbpmserver.port", port);
        // The lambda ignores which method is called, so every context lookup answers "target".
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServletContext.class}, (proxy, method, args) -> "target");
        ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServletConfig.class}, (proxy, method, args) -> context);

        StartupServletBPM servlet = new StartupServletBPM();
        servlet.init(config);
        try {
            // A successful connect shows the socket service is listening on the configured port.
            new Socket("127.0.0.1", port).close();
            assertTrue(runningServices().containsAll(SERVICES));
        } finally {
            servlet.destroy();
        }
        // Waits up to 50 × 100 ms = 5 s for the service threads to stop, and leaves early once
        // none is alive.
        for (int i = 0; i < 50 && !runningServices().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(runningServices().isEmpty());
        // After destroy the connection must be refused. Binding a ServerSocket then succeeds only
        // if the port was released.
        try {
            new Socket("127.0.0.1", port).close();
            assertFalse("the socket service still accepts connections", true);
        } catch (ConnectException expected) {
            new ServerSocket(port).close();
        }
    }

    @Test
    public void aServiceStoppedBeforeItRunsStaysStopped() throws Exception {
        BPMProcessor.startProcessInstance("J1", Collections.<String, Object>emptyMap());
        TimeoutManager service = new TimeoutManager();
        // The interrupt comes before start, and the thread is expected to be dead within 3 s
        // instead of running on.
        service.interrupt();
        service.start();
        service.join(3000);
        assertFalse(service.isAlive());
    }

    private static List<String> runningServices() {
        List<String> names = new java.util.ArrayList<String>();
        // getAllStackTraces lists the JVM's live threads by key. The same name may appear more
        // than once, and containsAll only needs each name once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (SERVICES.contains(thread.getName()) && thread.isAlive()) {
                names.add(thread.getName());
            }
        }
        return names;
    }

    /**
     * Port 0 lets the system choose a free port. The socket closes before returning, so the caller
     * can bind that port.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
