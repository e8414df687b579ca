package com.torravio.util;

import com.torravio.common.logger.TorravioLogger;

import org.apache.log4j.Logger;

/**
 * Mensajes de depuracion por log4j, en el logger de la clase que los pide.
 */
public final class Debug {

    private Debug() {
    }

    /**
     * Logs where it is called from (class, method, file and line).
     */
    public static void info() {
        StackTraceElement caller = caller();
        logger(caller).info("Ejecutando " + caller);
    }

    public static void info(String pMessage) {
        logger(caller()).info(pMessage);
    }

    public static void error(String pMessage) {
        logger(caller()).error(pMessage);
    }

    public static void error(Throwable pException) {
        // A null exception is logged with a null message.
        logger(caller()).error(pException == null ? null : pException.getMessage(), pException);
    }

    public static void error(String pMessage, Throwable pException) {
        logger(caller()).error(pMessage, pException);
    }

    /**
     * First stack frame outside Thread and the two Debug classes (com.torravio.common.Debug only
     * forwards here).
     */
    private static StackTraceElement caller() {
        // The first frame is Thread.getStackTrace itself. Frames of both Debug classes are skipped
        // as well, so the logger and the message name the real caller.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String name = element.getClassName();
            if (!name.equals(Thread.class.getName()) && !name.equals(Debug.class.getName())
                    && !name.equals("com.torravio.common.Debug")) {
                return element;
            }
        }
        // This happens only if every frame is skipped; logger() then falls back to Debug's own
        // logger.
        return null;
    }

    private static Logger logger(StackTraceElement pCaller) {
        return TorravioLogger.getLogger(pCaller == null ? Debug.class.getName() : pCaller.getClassName());
    }
}
