/*
 * Tests NumberCheck: verification of an account's check digit with the weights named in the class
 * comment, the digit its main method logs, and the GEN038 and GEN039 codes for numbers that are
 * too long or too short.
 */
package com.torravio.common.financial.acco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import com.torravio.common.ServiceTestSupport;
import com.torravio.common.exception.TorravioException;

/**
 * J19: account check digit with the weights of the shipped security.properties (54327654320).
 */
public class NumberCheckTest {

    @Test
    public void checkDigitAndVerify() throws Exception {
        // 4*5 + 1*4 + 1*2 + 1*3 = 29; 11 - 29 % 11 = 4
        assertTrue(new NumberCheck("41010000104").verify());
        // The same account ending in 3 with a separate "04" does not verify.
        assertFalse(new NumberCheck("41010000103", "04").verify());
        // main logs the digit it computes, captured here as "[4]".
        List<String> log = ServiceTestSupport.captureLog(NumberCheck.class);
        NumberCheck.main(new String[0]);
        assertEquals("[4]", log.toString());
    }

    @Test
    public void wrongLengthsAreRejected() throws Exception {
        // Twelve digits give GEN038 and four give GEN039, both thrown by the constructor.
        String[][] cases = { { "410100001040", "GEN038" }, { "4101", "GEN039" } };
        for (String[] c : cases) {
            try {
                new NumberCheck(c[0]);
                fail(c[0]);
            } catch (TorravioException e) {
                assertEquals(c[1], e.getCode());
            }
        }
    }
}
