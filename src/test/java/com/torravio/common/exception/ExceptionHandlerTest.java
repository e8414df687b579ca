/*
 * Checks how ExceptionHandler.manage turns an exception into a GeneralResponse: code, user and
 * technical messages, stack trace text and the uci and commitable flags. User text comes from a
 * Tresult row, from a usermessages bundle, from commonexception.properties, from the database
 * error, or from the exception itself, depending on the case.
 */
package com.torravio.common.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.GeneralResponse;
import com.torravio.hb.persistence.gene.Tresult;
import com.torravio.hb.persistence.gene.TresultKey;

import java.util.Locale;

import org.junit.Test;

public class ExceptionHandlerTest {

    @Test
    public void torravioExceptionTakesItsMessageFromTresult() throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            Helper.beginTransaction();
            Tresult result = new Tresult();
            // Keyed by language "ES", the code and the default expiry; {0} in the text is filled
            // from the exception's arguments.
            result.setPk(new TresultKey("ES", "TSTEH001", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
            result.setDescripcion("La cuenta {0} no existe");
            Helper.saveOrUpdate(result);
            Helper.commitTransaction();

            // The TorravioException is found as the cause of the outer RuntimeException; "cuenta"
            // is its text and "123" fills {0}.
            Exception wrapped = new RuntimeException("envuelta", new TorravioException("TSTEH001", "cuenta", "123"));
            GeneralResponse resp = new ExceptionHandler(wrapped, "ES").manage();
            assertEquals("TSTEH001", resp.getCode());
            assertEquals("La cuenta 123 no existe", resp.getUserMessage());
            assertTrue(resp.isUciException());
            assertFalse(resp.isCommitable());
            // The technical message starts with code, text, the "<*>" marker and the class where
            // the exception was created, then " : ".
            assertTrue(resp.getTechnicalMessage(), resp.getTechnicalMessage()
                    .startsWith("TSTEH001: cuenta <*> " + ExceptionHandlerTest.class.getName() + " : "));
            // The stack trace text is that of the wrapped TorravioException, not of the outer
            // exception.
            assertTrue(resp.getStackTrace().startsWith(TorravioException.class.getName()));
        } finally {
            Helper.closeSession();
        }
    }

    @Test
    public void torravioMessagesFromBundleElseOwnText() {
        // usermessages_es.properties (test resources) holds TSTEH002 only
        GeneralResponse resp = new ExceptionHandler(new TorravioException("TSTEH002", "saldo", "456"), "es").manage();
        // With no Tresult row for this code the bundle text is used, with "456" in its
        // placeholder.
        assertEquals("Saldo insuficiente en la cuenta 456", resp.getUserMessage());

        resp = new ExceptionHandler(new TorravioCommitableException("TSTEH003", "aviso {0}", "7"), "es").manage();
        assertEquals("TSTEH003", resp.getCode());
        // A code found nowhere falls back to "code: text <*>" with {0} filled by "7"; the
        // commitable subclass sets isCommitable.
        assertEquals("TSTEH003: aviso 7 <*>", resp.getUserMessage());
        assertTrue(resp.isUciException());
        assertTrue(resp.isCommitable());

        Locale es = new Locale("es");
        // getMessage(Locale) alone finds the bundle text for "es"; for English it falls back,
        // leaving "x" as is without a placeholder and filling "x {0}" with "1".
        assertEquals("Saldo insuficiente en la cuenta 1", new TorravioCommitableException("TSTEH002", "x", "1").getMessage(es));
        assertEquals("TSTEH002: x <*>", new TorravioCommitableException("TSTEH002", "x").getMessage(Locale.ENGLISH));
        assertEquals("TSTEH002: x 1 <*>", new TorravioException("TSTEH002", "x {0}", "1").getMessage(Locale.ENGLISH));
    }

    @Test
    public void sqlAndOtherExceptions() {
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            Helper.getSession().createSQLQuery("select * from TSTEH_NO_EXISTE").list();
            fail("the table does not exist");
        } catch (Exception e) {
            GeneralResponse resp = new ExceptionHandler(e, "es").manage();
            // A database error gets "BDD-" plus the database error number 42102, the database text
            // naming the table as user message, the number in parentheses at the start of the
            // technical message, and no uci flag.
            assertEquals("BDD-42102", resp.getCode());
            assertTrue(resp.getUserMessage(), resp.getUserMessage().contains("TSTEH_NO_EXISTE"));
            assertTrue(resp.getTechnicalMessage(), resp.getTechnicalMessage().startsWith("(42102)"));
            assertFalse(resp.isUciException());
        } finally {
            Helper.closeSession();
        }

        // commonexception.properties maps NullPointerException
        GeneralResponse resp = new ExceptionHandler(new NullPointerException(), "es").manage();
        assertEquals("GEN000", resp.getCode());
        assertEquals("Error interno: falta un dato", resp.getUserMessage());

        // An exception mapped nowhere uses its class name as code and its own message as user
        // text.
        resp = new ExceptionHandler(new IllegalStateException("sin estado"), "es").manage();
        assertEquals(IllegalStateException.class.getName(), resp.getCode());
        assertEquals("sin estado", resp.getUserMessage());
        assertFalse(resp.isUciException());

        // An empty stack trace does not stop manage from giving the class name as code.
        IllegalStateException noFrames = new IllegalStateException("sin pila");
        noFrames.setStackTrace(new StackTraceElement[0]);
        assertEquals(IllegalStateException.class.getName(), new ExceptionHandler(noFrames, "es").manage().getCode());
    }
}
