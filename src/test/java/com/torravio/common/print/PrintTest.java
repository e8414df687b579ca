package com.torravio.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torravio.common.exception.TorravioException;

/**
 * J23: printing on the printer stand-in of stubs/, which writes each job to a file.
 */
public class PrintTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String lastJob() throws Exception {
        File[] jobs = dir.getRoot().listFiles();
        Arrays.sort(jobs);
        return new String(Files.readAllBytes(jobs[jobs.length - 1].toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void jobsReachThePrinter() throws Exception {
        System.setProperty("stubs.printer.dir", dir.getRoot().getPath());
        assertTrue(Print.getPrintServices().contains("stub-printer"));
        Print print = new Print("STUB-PRINTER");

        print.printString("Se\u00f1or", 1);
        assertEquals("Se\u00a4or", lastJob());
        print.printReceipt("f(33)Total", 1);
        assertEquals("\n\u001b!\u0021Total\n\n\n\n\n\n\n\n\u001b=\u0001\u001dV\u0000", lastJob());
        print.printSlip("Hola", 1);
        assertEquals("\u001bf\u0000\u001e\u001bc0\u0004Hola\n\u001bc0\u0000\u001b@", lastJob());
        print.initPrint();
        assertEquals("\u001bc0\u0000\u001b@", lastJob());
        print.printHTML("<b>Hola</b>");
        assertEquals("<b>Hola</b>", lastJob());
        print.printData(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        assertEquals("\u0001\u0002\u0003", lastJob());
        print.printFontTest(false, 1);
        assertTrue(lastJob().startsWith("\n\u001b!\u0000Prueba 0\n\u001b!\u0001Prueba 1\n"));
    }

    @Test
    public void unknownOrMissingPrinterIsRejected() {
        for (String name : new String[] { "no-such-printer", null }) {
            try {
                new Print(name);
                fail(name);
            } catch (TorravioException e) {
                assertEquals(name == null ? "REP007" : "REP006", e.getCode());
            }
        }
    }
}
