/*
 * Runs a static method through reflection under a time limit. The result comes back when the call
 * ends in time. An exception from the method arrives wrapped in InvocationTargetException.
 * Overrunning the limit raises TorravioException carrying the code and message given to the
 * constructor.
 */
package com.torravio.common.timeout;

import static org.junit.Assert.*;

import com.torravio.common.exception.TorravioException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

public class TimeoutManagerTest {

    /**
     * Target of the reflective calls: it sleeps for pMillis and then upper-cases the text, so a
     * null text throws NullPointerException inside the call.
     */
    public static String slow(String pText, long pMillis) throws InterruptedException {
        Thread.sleep(pMillis);
        return pText.toUpperCase();
    }

    private static Method slow() throws Exception {
        return TimeoutManagerTest.class.getMethod("slow", String.class, long.class);
    }

    @Test
    public void invokeGivesTheResultInTime() throws Exception {
        // The target object is null because slow is static.
        assertEquals("OK", new TimeoutManager(2, "TMO01", "SIN RESPUESTA").invoke(null, slow(), new Object[] {"ok", 0L}));
    }

    @Test
    public void invokeGivesTheErrorOrTheTimeout() throws Exception {
        try {
            new TimeoutManager(2, "TMO01", "SIN RESPUESTA").invoke(null, slow(), new Object[] {null, 0L});
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
        try {
            // A 3000 ms sleep overruns a limit of 1, so the call fails with code TMO01 and a
            // message containing the text given.
            new TimeoutManager(1, "TMO01", "SIN RESPUESTA").invoke(null, slow(), new Object[] {"late", 3000L});
            fail();
        } catch (TorravioException e) {
            assertEquals("TMO01", e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("SIN RESPUESTA"));
        }
    }

    @Test
    public void aManagerCanBeReused() throws Exception {
        TimeoutManager tm = new TimeoutManager(1, "TMO01", "SIN RESPUESTA");
        try {
            tm.invoke(null, slow(), new Object[] {null, 0L});
            fail();
        } catch (InvocationTargetException e) {
        }
        assertEquals("A", tm.invoke(null, slow(), new Object[] {"a", 0L}));
        // The 200 ms pause gives finished workers time to end before the check that no
        // TimeoutThread is still alive.
        Thread.sleep(200);
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t instanceof TimeoutThread);
        // With 1100 ms waited in total since the last call, the same manager must still return a
        // normal result.
        Thread.sleep(900);
        assertEquals("B", tm.invoke(null, slow(), new Object[] {"b", 0L}));
    }
}
