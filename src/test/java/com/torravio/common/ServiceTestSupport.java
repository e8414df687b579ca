package com.torravio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.function.ThrowingRunnable;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;

/**
 * Test helpers for the jobs that call outside services.
 */
public final class ServiceTestSupport {

    private ServiceTestSupport() {
    }

    /**
     * Overlays settings "name" as a user would: a file name.properties in the user settings folder
     * (torravio.properties.path). The folder holds only that file, and the system property is set
     * only while the settings are first read (they are cached per name).
     */
    public static void overlay(String name, String text) throws Exception {
        // One folder per name, so the property points at a folder that holds only this file.
        File dir = new File("target/user-settings/" + name);
        dir.mkdirs();
        // Written as ISO-8859-1, the usual encoding for reading .properties files.
        Files.write(new File(dir, name + ".properties").toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        String old = System.getProperty("torravio.properties.path");
        System.setProperty("torravio.properties.path", dir.getPath());
        try {
            // Reading now, while the property is set, caches the overlaid settings; later reads
            // get the cached copy.
            PropertiesHandler.getConfig(name);
        } finally {
            // The earlier value is restored, not just cleared, so any folder set before this call
            // still applies.
            if (old == null) {
                System.clearProperty("torravio.properties.path");
            } else {
                System.setProperty("torravio.properties.path", old);
            }
        }
    }

    /**
     * Collects the messages that the logger of the class logs at the shipped levels.
     */
    public static List<String> captureLog(Class<?> c) {
        final List<String> lines = new ArrayList<String>();
        Logger logger = Logger.getLogger(c);
        // The appender is never removed, so the list keeps growing for the rest of the JVM; the
        // logger's level still decides what arrives.
        logger.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                lines.add(event.getRenderedMessage());
            }

            public void close() {
            }

            // Only the rendered message is kept, so no layout is needed.
            public boolean requiresLayout() {
                return false;
            }
        });
        return lines;
    }

    /**
     * Checks that the call fails with the TorravioException of that code.
     */
    public static void expectCode(String code, ThrowingRunnable call) {
        // Fails when the call succeeds, throws another type, or throws with another code.
        assertEquals(code, assertThrows(TorravioException.class, call).getCode());
    }
}
