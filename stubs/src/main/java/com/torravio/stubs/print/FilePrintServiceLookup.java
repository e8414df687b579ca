/*
 * Stand-in for a printer attached to this machine (a javax.print print service): the JDK's
 * PrintServiceLookup finds it through META-INF/services and offers one printer, "stub-printer",
 * that writes each job it receives to a new file job-NNNN.prn in the folder given by the system
 * property stubs.printer.dir (default target/printer under the working folder). Text is written
 * one byte per character (ISO-8859-1), as a ticket printer receives it; streams and byte arrays
 * are written as they come. Only what Print and PrinterListLookup call is implemented.
 */
package com.torravio.stubs.print;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class FilePrintServiceLookup extends PrintServiceLookup {

    private static final AtomicInteger JOBS = new AtomicInteger();

    private static final PrintService PRINTER = new FilePrinter();

    /**
     * Both arguments are ignored and the one printer is returned every time, whereas the JDK's
     * lookups return only services that match the flavor and attributes given.
     */
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return new PrintService[] { PRINTER };
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] { PRINTER };
    }

    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return null;
    }

    static final class FilePrinter implements PrintService {

        public String getName() {
            return "stub-printer";
        }

        public DocPrintJob createPrintJob() {
            return new FileJob();
        }

        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public PrintServiceAttributeSet getAttributes() {
            return null;
        }

        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return null;
        }

        public DocFlavor[] getSupportedDocFlavors() {
            return new DocFlavor[0];
        }

        /**
         * Every flavor is reported as supported even though getSupportedDocFlavors is empty; a
         * real service answers both from one list.
         */
        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return true;
        }

        public Class<?>[] getSupportedAttributeCategories() {
            return new Class<?>[0];
        }

        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return false;
        }

        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return null;
        }

        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
                AttributeSet attributes) {
            return null;
        }

        public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
            return false;
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }
    }

    static final class FileJob implements DocPrintJob {

        /**
         * The flavor and attributes are ignored. Data that is neither a String nor a byte array is
         * cast to InputStream, so a Reader fails with ClassCastException rather than a
         * PrintException.
         */
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            try {
                Object data = doc.getPrintData();
                byte[] bytes;
                if (data instanceof String) {
                    bytes = ((String) data).getBytes(StandardCharsets.ISO_8859_1);
                } else if (data instanceof byte[]) {
                    bytes = (byte[]) data;
                } else {
                    bytes = ((InputStream) data).readAllBytes();
                }
                File dir = new File(System.getProperty("stubs.printer.dir", "target/printer"));
                dir.mkdirs();
                Files.write(new File(dir, String.format("job-%04d.prn", JOBS.incrementAndGet())).toPath(), bytes);
            } catch (IOException e) {
                throw new PrintException(e);
            }
        }

        public PrintService getPrintService() {
            return PRINTER;
        }

        public PrintJobAttributeSet getAttributes() {
            return null;
        }

        public void addPrintJobListener(PrintJobListener listener) {
        }

        public void removePrintJobListener(PrintJobListener listener) {
        }

        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }
    }
}
