/*
 * Checks that TorravioLogger names a logger after the class that asks for it. Messages that Helper
 * and HbSession log while the test opens and commits a transaction must end with ' desde <test
 * class>.<test method>:'. The log4j factory must produce TorravioLogger instances, and
 * initStandalone must leave the root logger at INFO with a console appender.
 */
package com.torravio.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;

import java.io.StringWriter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class TorravioLoggerTest {

    @Test
    public void loggersAreNamedAfterTheirCaller() {
        assertEquals(TorravioLoggerTest.class.getName(), TorravioLogger.getLogger().getName());

        // HbSession is created before the appender is attached, so only messages from the later
        // calls are captured.
        HbSession.getInstance();
        StringWriter out = new StringWriter();
        // The layout writes the logger name followed by the message, so each assertion checks both
        // the source class and the text.
        WriterAppender appender = new WriterAppender(new PatternLayout("%c %m%n"), out);
        Logger helper = Logger.getLogger(Helper.class);
        Logger hbSession = Logger.getLogger(HbSession.class);
        // Both levels are saved and put back in finally, so forcing DEBUG here does not leak into
        // other tests.
        Level helperLevel = helper.getLevel();
        Level hbSessionLevel = hbSession.getLevel();
        helper.setLevel(Level.DEBUG);
        hbSession.setLevel(Level.DEBUG);
        helper.addAppender(appender);
        hbSession.addAppender(appender);
        try {
            Helper.setSession(HbSession.getInstance().openSession());
            Helper.beginTransaction();
            Helper.commitTransaction();
        } finally {
            Helper.closeSession();
            helper.removeAppender(appender);
            hbSession.removeAppender(appender);
            helper.setLevel(helperLevel);
            hbSession.setLevel(hbSessionLevel);
        }
        // The suffix names the test method that called into Helper and HbSession, not a frame
        // inside those classes.
        String caller = " desde " + TorravioLoggerTest.class.getName() + ".loggersAreNamedAfterTheirCaller:";
        String log = out.toString();
        assertTrue(log, log.contains(HbSession.class.getName() + " Abriendo nueva sesión" + caller));
        assertTrue(log, log.contains(Helper.class.getName() + " BeginTransaction ejecutado" + caller));
    }

    @Test
    public void log4jSetUp() {
        assertTrue(Logger.getLogger("com.torravio.test.factory", new TorravioLoggerFactory()) instanceof TorravioLogger);

        Logger root = Logger.getRootLogger();
        // The appenders are cleared and the root is turned off first, so the assertions prove that
        // initStandalone itself sets INFO and adds the appender named console.
        root.removeAllAppenders();
        root.setLevel(Level.OFF);
        TorravioLogger.initStandalone();
        assertEquals(Level.INFO, root.getLevel());
        assertTrue(root.getAppender("console") instanceof ConsoleAppender);
    }
}
