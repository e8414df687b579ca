/*
 * Starts a GreenMail SMTP server on a free loopback port once for the class, and overlays the mail
 * settings so the mail classes send to that port. Mailboxes are emptied before each test. The
 * tests check the sample message sent by MailMessage.main, an authenticated send with To, Cc and
 * Bcc and two attachments, and MailSenderWithAttachments sending and deleting its file, keeping
 * its attachments per instance, and failing when the port refuses connections.
 */
package com.torravio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.mail.EmailException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.torravio.common.properties.PropertiesHandler;

/**
 * J20: mail through an SMTP server on loopback (GreenMail); mail.properties is overlaid only to
 * give the server's port; the authenticated send sets an account for itself.
 */
public class MailTest {

    private static GreenMail smtp;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 with dynamicPort lets the server take any free port, so runs do not clash over a
        // fixed one.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        // This account is the one the authenticated send logs in with further down.
        smtp.setUser("i9@localhost", "i9user", "i9secret");
        smtp.start();
        // The overlay is written after start, because only then is the port known; settings are
        // cached per name, so later reads of "mail" keep this port.
        ServiceTestSupport.overlay("mail", "mail.smtp.port=" + smtp.getSmtp().getPort() + "\n");
    }

    @AfterClass
    public static void stopServer() {
        smtp.stop();
    }

    @Before
    public void purge() throws Exception {
        // GreenMail keeps messages between tests, so each test starts its counts from zero.
        smtp.purgeEmailFromAllMailboxes();
    }

    @Test
    public void mailMessageSendsPlainAndAuthenticated() throws Exception {
        // main sends one sample message, whose subject, sender and HTML body are checked next.
        MailMessage.main(new String[0]);
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Prueba", received[0].getSubject());
        assertEquals("torravio@localhost", received[0].getFrom()[0].toString());
        MimeMultipart body = (MimeMultipart) received[0].getContent();
        assertTrue(body.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("Este es un mensaje de <b>PRUEBA</b>", body.getBodyPart(0).getContent());

        File file = new File("target/i9-mail-attachment.txt");
        Files.write(file.toPath(), "file attachment".getBytes());
        // The cached "mail" Configuration is changed in place, so the next send uses these values.
        // The finally block removes them again so the other tests send without authentication.
        Configuration cfg = PropertiesHandler.getConfig("mail");
        cfg.setProperty("mail.smtp.auth", "true");
        cfg.setProperty("mail.smtp.user", "i9user");
        cfg.setProperty("mail.smtp.password", "i9secret");
        try {
            // Drops the sample message, so the count below covers only this send.
            smtp.purgeEmailFromAllMailboxes();
            MailMessage mm = new MailMessage("Informe", "<p>Hola</p>", "to@localhost", "cc@localhost", "bcc@localhost");
            mm.addAttachment("informe.txt", file.getPath());
            mm.addAttachment("datos.bin", new byte[] { 1, 2, 3 }, "application/octet-stream");
            mm.send();
        } finally {
            cfg.clearProperty("mail.smtp.auth");
            cfg.clearProperty("mail.smtp.user");
            cfg.clearProperty("mail.smtp.password");
            System.clearProperty("mail.smtp.auth"); // MailMessage.send leaves it in the system properties
        }
        received = smtp.getReceivedMessages();
        // GreenMail stores one copy for each of the three recipients, and the Bcc address appears
        // in no header, as the next checks show.
        assertEquals(3, received.length);
        assertEquals("to@localhost", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@localhost", received[0].getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals(null, received[0].getRecipients(Message.RecipientType.BCC));
        body = (MimeMultipart) received[0].getContent();
        // The parts are the HTML body, the file attachment and the byte-array attachment, in that
        // order.
        assertEquals(3, body.getCount());
        assertEquals("informe.txt", body.getBodyPart(1).getFileName());
        assertEquals("file attachment", IOUtils.toString(body.getBodyPart(1).getInputStream(), "UTF-8"));
        assertEquals("datos.bin", body.getBodyPart(2).getFileName());
        assertArrayEquals(new byte[] { 1, 2, 3 }, IOUtils.toByteArray(body.getBodyPart(2).getInputStream()));
    }

    @Test
    public void mailSenderWithAttachmentsSendsAndDeletesTheFile() throws Exception {
        File file = new File("target/i9-mail-report.csv");
        Files.write(file.toPath(), "a;b;1;2".getBytes());
        // send with a name and a path attaches the file, sends the mail and then deletes the file.
        new MailSenderWithAttachments("Reporte", "Adjunto el reporte", "to@localhost").send("reporte.csv", file.getPath());
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Reporte", received[0].getSubject());
        MimeMultipart body = (MimeMultipart) received[0].getContent();
        assertEquals("Adjunto el reporte", body.getBodyPart(0).getContent());
        assertEquals("reporte.csv", body.getBodyPart(1).getFileName());
        assertEquals("a;b;1;2", IOUtils.toString(body.getBodyPart(1).getInputStream(), "UTF-8"));
        assertFalse(file.exists());
    }

    @Test
    public void mailSenderWithAttachmentsKeepsItsOwnAttachments() throws Exception {
        File file = new File("target/i9-mail-uno.csv");
        Files.write(file.toPath(), "uno".getBytes());
        MailSenderWithAttachments first = new MailSenderWithAttachments("Uno", "primero", "to@localhost");
        first.addAttachment("uno.csv", file.getPath());
        // A second sender is created between addAttachment and send; the first must still carry
        // its own attachment.
        new MailSenderWithAttachments("Dos", "segundo", "to@localhost");
        first.send();
        MimeMultipart body = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
        assertEquals("uno.csv", body.getBodyPart(1).getFileName());
    }

    @Test(expected = EmailException.class)
    public void mailSenderWithAttachmentsThrowsWhenTheServerRefuses() throws Exception {
        MailSenderWithAttachments sender = new MailSenderWithAttachments("Reporte", "x", "to@localhost");
        // Nothing listens on loopback port 1, so the connection is refused and send throws
        // EmailException.
        sender.setPort(1);
        sender.send();
    }
}
