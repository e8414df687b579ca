package com.torravio.general.helper;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

import org.apache.log4j.Logger;

/**
 * Registro de avance de un proceso por lineas: cuenta cada checkpoint, deja una traza cada N lineas
 * y al final el total y el tiempo transcurrido. Se usa via reflexion desde
 * com.torravio.common.ThreadLogger.
 */
public class ThreadLogger {

    private static final Logger LOGGER = TorravioLogger.getLogger();

    /** Mensaje que se procesa. */
    private final Detail detail;

    /** Cada cuantas lineas se registra el avance; 0 o menos, nunca. */
    private final int step;

    private final long start = System.currentTimeMillis();

    /** Lineas procesadas. */
    private long lines;

    /**
     * @param pDetail Detail de la accion (puede ser null)
     * @param pLines cada cuantas lineas se registra el avance
     */
    public ThreadLogger(Detail pDetail, Integer pLines) {
        detail = pDetail;
        step = pLines == null ? 0 : pLines;
    }

    /**
     * Counts one processed line and logs the progress every step lines.
     */
    public void checkpoint() {
        lines++;
        if (step > 0 && lines % step == 0) {
            LOGGER.info(prefix() + lines + " lineas procesadas en " + elapsed() + " ms");
        }
    }

    /**
     * Logs the end message with the lines processed and the time since construction.
     */
    public void finish(String pMessage) {
        LOGGER.info(prefix() + pMessage + " (" + lines + " lineas procesadas en " + elapsed() + " ms)");
    }

    private long elapsed() {
        return System.currentTimeMillis() - start;
    }

    private String prefix() {
        return "[" + Thread.currentThread().getName()
                + (detail != null ? " " + detail.getMessageId() : "") + "] ";
    }
}
