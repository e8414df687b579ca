/*
 * Checks that a ThreadLogger built with a step of 2 writes a progress line every second checkpoint
 * and a summary line on finish. The output is caught by attaching a string-backed log4j appender
 * to the logger of the ThreadLogger class in the general helper package, with the message-only
 * layout "%m%n".
 */
package com.torravio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.dto.management.Detail;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ThreadLoggerTest {

    @Test
    public void checkpointEveryNLinesAndFinish() throws Exception {
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), out);
        Logger logger = Logger.getLogger(com.torravio.general.helper.ThreadLogger.class);
        Level level = logger.getLevel();
        // INFO is forced so the progress lines get through whatever level the configuration sets;
        // the old level and the appender are restored in the finally block.
        logger.setLevel(Level.INFO);
        logger.addAppender(appender);
        try {
            Detail detail = new Detail();
            detail.setMessageId("TSTTL001");
            ThreadLogger threadLogger = new ThreadLogger(detail, 2);
            // Five checkpoints with a step of 2 log at counts 2 and 4 only; the fifth is reported
            // just in the finish line as "5 lineas procesadas", so three lines are expected in
            // total.
            for (int i = 0; i < 5; i++) {
                threadLogger.checkpoint();
            }
            threadLogger.finish("Carga terminada");
        } finally {
            logger.removeAppender(appender);
            logger.setLevel(level);
        }
        // \R splits on any line break, so the platform separator written by %n does not matter.
        String[] lines = out.toString().split("\\R");
        assertEquals(out.toString(), 3, lines.length);
        assertTrue(lines[0], lines[0].contains(" TSTTL001] 2 lineas procesadas en "));
        assertTrue(lines[1], lines[1].contains(" TSTTL001] 4 lineas procesadas en "));
        assertTrue(lines[2], lines[2].contains(" TSTTL001] Carga terminada (5 lineas procesadas en "));
    }
}
