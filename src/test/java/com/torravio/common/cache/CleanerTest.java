/*
 * Checks that Cleaner.process finds the HelperCleaner configured for a type and calls its clean
 * with the second argument, and that an unknown type ends in NoSuchElementException with no
 * cleaner called.
 */
package com.torravio.common.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * The cleaner is supplied by the caller: src/test/resources/CleanCache.properties names this
 * test's Recorder for the type I10PARAMS.
 */
public class CleanerTest {

    public static class Recorder implements HelperCleaner {
        /**
         * Static, because Cleaner creates its own Recorder instance; the list is never cleared
         * here, so the counts assume one run per class load.
         */
        static final List<String> CLEANED = new ArrayList<String>();

        public void clean(String pType) {
            CLEANED.add(pType);
        }

        public void cleanKey(String pType, String pKey) {
        }
    }

    @Test
    public void processRunsTheCleanerNamedForTheType() throws Exception {
        new Cleaner().process("I10PARAMS", "TMONEDAS");
        assertEquals(Arrays.asList("TMONEDAS"), Recorder.CLEANED);
        try {
            new Cleaner().process("I10UNKNOWN", "TMONEDAS");
            fail();
        } catch (NoSuchElementException e) {
            // Still one entry: the unknown type fails before any clean call.
            assertEquals(1, Recorder.CLEANED.size());
        }
    }
}
