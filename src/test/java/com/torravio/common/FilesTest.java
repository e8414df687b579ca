/*
 * Exercises FileHelper, CSVReader, PlainFileReader, ClassPathFile and XSLTransform on files in a
 * JUnit temporary folder, plus two files in the working directory. The assertions cover round
 * trips of text and serialized objects, content type and charset detection on bytes and on files,
 * class path lookup, and XSL output with default and ISO-8859-1 encoding.
 */
package com.torravio.common;

import static org.junit.Assert.*;

import com.torravio.common.helper.xml.XSLTransform;
import com.torravio.common.xls.CSVReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readAndWriteFiles() throws Exception {
        // Backslashes become slashes, so paths joined with "/" work on Windows as well.
        String dir = tmp.getRoot().getPath().replace('\\', '/');
        // The first line is a title and the second a header with a trailing ';'. "A1; Ana ;x" has
        // padding the reader is expected to trim and a third value with no header. "B2" lacks a
        // NAME value.
        String text = "Clientes\nCODE;NAME;\nA1; Ana ;x\nB2\n";
        FileHelper.writeFile(dir + "/in/data.csv", text);
        assertEquals(text, FileHelper.readFile(dir + "/in/data.csv"));
        CSVReader csv = new CSVReader(dir + "/in/data.csv", ';');
        Map<Object, Object> first = new HashMap<Object, Object>();
        first.put("CODE", "A1");
        first.put("NAME", "Ana");
        // Only the CODE and NAME header columns become keys, so the extra "x" is dropped.
        assertEquals(first, csv.next());
        Map<?, ?> second = (Map<?, ?>) csv.nextRecord();
        assertEquals("B2", second.get("CODE"));
        // A missing value still appears as a key, mapped to null.
        assertTrue(second.containsKey("NAME") && second.get("NAME") == null);
        assertNull(csv.next());
        csv.close();
        PlainFileReader plain = new PlainFileReader(dir + "/in/data.csv");
        // The plain reader returns the raw first line, which is the title the CSV reader skipped.
        assertEquals("Clientes", plain.nextRecord());
        plain.close();
        FileHelper.serialize(first, dir + "/obj/first.ser");
        assertEquals(first, FileHelper.deserialize(dir + "/obj/first.ser"));
        // The file round trip and the in-memory byte round trip must both give an equal map.
        assertEquals(first, FileHelper.deserialize(FileHelper.serialize(first)));
    }

    @Test
    public void writeToAPlainFileName() throws Exception {
        // Bare relative names with no directory part. Both files are deleted in finally.
        File txt = new File("files-test.txt"), ser = new File("files-test.ser");
        try {
            FileHelper.writeFile(txt.getPath(), "v1");
            assertEquals("v1", FileHelper.readFile(txt.getPath()));
            FileHelper.serialize("v2", ser.getPath());
            assertEquals("v2", FileHelper.deserialize(ser.getPath()));
        } finally {
            txt.delete();
            ser.delete();
        }
    }

    @Test
    public void typeAndCharsetDetection() throws Exception {
        // ISO-8859-1 maps each character to one byte, so the bytes are exactly the PDF header
        // text.
        byte[] pdf = "%PDF-1.4\n1 0 obj\n<<>>\nendobj\n%%EOF\n".getBytes("ISO-8859-1");
        assertEquals("application/pdf", FileHelper.getContentType(pdf));
        assertEquals("pdf", FileHelper.getExtension(pdf));
        // The text has many non-ASCII letters, so UTF-8 and ISO-8859-1 encodings of it differ.
        String spanish = "La niña y el señor comieron piñas en el año de la canción, según la crónica del pueblo.";
        File utf8 = tmp.newFile("utf8.txt");
        Files.write(utf8.toPath(), spanish.getBytes("UTF-8"));
        assertEquals("UTF-8", FileHelper.getCharset(utf8));
        assertEquals("ISO-8859-1", FileHelper.getCharset(spanish.getBytes("ISO-8859-1")));
        assertEquals("text/plain", FileHelper.getContentType(utf8));
        // A missing file gives null rather than an exception.
        assertNull(FileHelper.getCharset(new File(tmp.getRoot(), "missing.txt")));
    }

    @Test
    public void classPathFileAndXsl() throws Exception {
        File res = tmp.newFile("i10-resource.txt");
        Files.write(res.toPath(), "v1".getBytes("UTF-8"));
        String cp = System.getProperty("java.class.path");
        ClassPathFile cpf;
        try {
            // The temporary folder is first on java.class.path only while the ClassPathFile is
            // built, and finally puts the original value back.
            System.setProperty("java.class.path", tmp.getRoot().getPath() + File.pathSeparator + cp);
            cpf = new ClassPathFile("i10-resource.txt");
        } finally {
            System.setProperty("java.class.path", cp);
        }
        // Comparing canonical files ignores symlinks and relative path parts.
        assertEquals(res.getCanonicalFile(), cpf.getFile().getCanonicalFile());
        assertTrue(FileHelper.readStream(new ClassPathFile("log4j.properties").getInputStream()).contains("log4j.rootLogger"));
        String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:output method='text'/><xsl:template match='/'>"
                + "<xsl:for-each select='r/c'><xsl:value-of select='@n'/>;</xsl:for-each></xsl:template></xsl:stylesheet>";
        assertEquals("A1;B2;", XSLTransform.apply("<r><c n='A1'/><c n='B2'/></r>", xsl));
        // The same stylesheet with ISO-8859-1 output. The "Ñ" must come through unchanged.
        String latin1 = xsl.replace("method='text'", "method='text' encoding='ISO-8859-1'");
        assertEquals("Ñu;", XSLTransform.apply("<r><c n='Ñu'/></r>", latin1));
    }
}
