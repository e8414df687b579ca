package com.torravio.common;

import com.torravio.common.properties.PropertiesHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.configuration.Configuration;
import org.apache.soap.util.mime.ByteArrayDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper para el sistema torravio para enviar mails.<br>
 * <br>
 * <code>
 * <b>Uso:</b><br>
 * <br>
 * try {<br>
 * &nbsp;&nbsp;MailMessage mm=new MailMessage("Prueba","Este es un mensaje de <b>PRUEBA</b>",destinatario);<br>
 * &nbsp;&nbsp;mm.addAttachment("foo.pdf", "c:\\foo.pdf");<br>
 * &nbsp;&nbsp;mm.addAttachment("foo.txt", "c:\\foo.txt");<br>
 * &nbsp;&nbsp;mm.send();<br>
 * }catch (Exception e) {<br>
 * &nbsp;&nbsp;e.printStackTrace();<br>
 * }<br>
 * <br>
 * <b>|| Archivo de propiedades ||</b><br>
 * <br>
 * Propiedades de configuracion "mail" con la informacion para enviar los emails
 * mail.smtp.server -> Servidor SMTP
 * mail.smtp.port -> Puerto SMTP
 * mail.smtp.user -> Usuario para SMTP
 * mail.smtp.password -> Contraseña de SMTP
 * mail.smtp.auth -> Si se autentica en el servidor SMTP
 * mail.smtps -> Si la conexion es por SSL
 * mail.enablestarttls -> Si se habilita STARTTLS
 * mail.from -> Mail desde donde se envia el correo<br>
 *
 * </code>
 */
public class MailMessage {
    private static final Logger log = LoggerFactory.getLogger(MailMessage.class);
    private String bcc;
    private String cc;
    private String cont;
    private String from;
    private String mailer = "TORRAVIO v2.0";
    private int port;
    private String user;
    private String password;
    private boolean auth;
    private MimeMultipart mail;
    private String mailhost = null;
    private String subject;
    private String to; //Quienes recibiran el mail (separados por comas)
    private boolean smtps;
    private boolean enableStartTls = false;

    /**
     * Autenticador SMTP
     */
    private class SMTPAuthenticator
        extends Authenticator {

        /* (non-Javadoc)
         * @see javax.mail.Authenticator#getPasswordAuthentication()
         */
        public PasswordAuthentication getPasswordAuthentication() {
            try {
                // Credentials are reread from the "mail" configuration on every authentication,
                // not taken from the user and password fields.
                Configuration ph = PropertiesHandler.getConfig("mail");
                String username = ph.getString("mail.smtp.user");
                String password = ph.getString("mail.smtp.password");
                return new PasswordAuthentication(username, password);
            } catch (Exception e) {
                log.error("Error al cargar propiedades del mail", e);
            }
            // Returning null after a failed config read means no credentials are offered to the
            // server.
            return null;
        }
    }

    /**
     * Devuelve el contenido de un StringWriter vacio
     * @return
     */
    public static String formatError() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        String data = sw.toString();
        pw.close();
        return data;
    }

    /**
     * Test
     */
    public static void main(String[] args) {
        try {
            MailMessage mm = new MailMessage("Prueba", "Este es un mensaje de <b>PRUEBA</b>",
                    "destinatario@correo.example");
            mm.send();
        } catch (Exception e) {
            log.error("Error al enviar el mail", e);
        }
    }

    /**
     * Constructor
     * @param pSubject Subject del email
     * @param pMessage Mensaje del email
     * @param pTo email del destinatario
     * @throws Exception
     */
    public MailMessage(String pSubject, String pMessage, String pTo)
            throws Exception {
        this(pSubject, pMessage, pTo, null, null);
    }

    /**
     * Constructor
     * @param pSubject Subject del email
     * @param pMessage Mensaje del email
     * @param pTo email del destinatario
     * @param pCopy email con copia del mensaje
     * @throws Exception
     */
    public MailMessage(String pSubject, String pMessage, String pTo, String pCopy)
            throws Exception {
        this(pSubject, pMessage, pTo, pCopy, null);
    }

    /**
     * Contructor
     * @param pSubject Subject del email
     * @param pMessage Mensaje del email
     * @param pTo email del destinatario
     * @param pCopy email con copia del mensaje
     * @param pBcc email con copia oculta del mensaje
     * @throws Exception
     */
    public MailMessage(String pSubject, String pMessage, String pTo,
            String pCopy, String pBcc)
            throws Exception {
        Configuration ph = PropertiesHandler.getConfig("mail");
        to = pTo;
        subject = pSubject;
        from = ph.getString("mail.from");
        cc = pCopy;
        bcc = pBcc;
        mailhost = ph.getString("mail.smtp.server");
        // getInt and getBoolean without a default throw when the key is missing, so the
        // constructor fails. Only mail.enablestarttls is optional and defaults to false.
        port = ph.getInt("mail.smtp.port");
        user = ph.getString("mail.smtp.user");
        password = ph.getString("mail.smtp.password");
        auth = ph.getBoolean("mail.smtp.auth");
        smtps = ph.getBoolean("mail.smtps");
        enableStartTls = ph.getBoolean("mail.enablestarttls", false);

        cont = pMessage;
        BodyPart content = new MimeBodyPart();
        // The body is encoded with the platform default charset and is declared as text/html
        // without a charset. A null pMessage throws here. Because the text is copied into the part
        // now, setCont afterwards changes only what getCont returns.
        ByteArrayDataSource bad = new ByteArrayDataSource(cont.getBytes(), "text/html");
        DataHandler dh = new DataHandler(bad);
        content.setDataHandler(dh);
        mail = new MimeMultipart();
        // The body is always the first part, and attachments follow in the order they are added.
        mail.addBodyPart(content);
    }

    /**
     * Agrega un adjunto al email
     * @param pName nombre del adjunto
     * @param pPath path del adjunto
     * @throws Exception
     */
    public void addAttachment(String pName, String pPath)
            throws Exception {
        BodyPart attach = new MimeBodyPart();
        // FileDataSource reads the file only when the message is written, so a missing path fails
        // in send, not here.
        attach.setDataHandler(new DataHandler(new FileDataSource(pPath)));
        attach.setFileName(pName);
        mail.addBodyPart(attach);
    }
    
    /**
     * Agrega un adjunto al email a partir de un byte array
     * @param pName nombre del adjunto
     * @param bytesAttachment bytes del adjunto
     * @param contentType: Content Type
     * @throws Exception
     */
    public void addAttachment(String pName, byte[] bytesAttachment, String contentType)
            throws Exception {
		BodyPart attach = new MimeBodyPart();
		ByteArrayDataSource bad = new ByteArrayDataSource(bytesAttachment, contentType);
		DataHandler dh = new DataHandler(bad);
		attach.setDataHandler(dh);
		attach.setFileName(pName);
		mail.addBodyPart(attach);
    }    

    /**
     * Envia el mail
     * @throws Exception
     */
    public void send()
            throws Exception {
        try {
            // These are the live JVM system properties, so the values written below stay visible
            // to the whole process after send returns.
            Properties props = System.getProperties();
            // With a null mailhost nothing is written, and the session runs on whatever mail
            // properties the JVM already holds.
            if (mailhost != null) {
                props.put("mail.smtp.host", mailhost);
                // The port is stored as a String because Properties.getProperty ignores values
                // that are not Strings.
                props.setProperty("mail.smtp.port", "" + port);
                if (smtps) {
                    props.put("mail.smtp.ssl", "true");
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.put("mail.smtp.socketFactory.fallback", "false");
                }
                props.put("mail.smtp.starttls.enable",Boolean.toString(enableStartTls));
                props.setProperty("mail.smtp.auth", Boolean.toString(auth));
            }
            Session session = null;
            if (smtps) {
                // Session.getDefaultInstance returns one shared JVM-wide session, so the
                // properties and authenticator from its first creation are reused by later calls.
                session = Session.getDefaultInstance(props, new SMTPAuthenticator());
            } else {
                session = Session.getDefaultInstance(props, null);
            }
            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            // to may hold several comma-separated addresses and is parsed non-strictly. cc and bcc
            // below are parsed the same way and are skipped when null.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
            if (cc != null) {
                msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            }
            if (bcc != null) {
                msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
            }
            msg.setSubject(subject);
            msg.setContent(mail);
            msg.setHeader("X-Mailer", mailer);
            msg.setSentDate(new Date());
            Transport t = null;
            // Only plain SMTP with auth connects explicitly with the stored user and password,
            // because its session has no authenticator. With SSL, credentials can only come from
            // SMTPAuthenticator.
            if (!smtps && auth) { //autenticacion sin SSL
                t = session.getTransport("smtp");
                t.connect(mailhost, user, password);
                try {
                    t.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    // The transport is closed in finally so the connection is released even when
                    // sendMessage throws.
                    t.close();
                }
            } else {
                Transport.send(msg);
            }
        } catch (Exception e) {
            // The error is logged and rethrown, so callers still see the failure.
            log.error("Error al enviar el mail", e);
            throw e;
        }
    }

    /**
     * @return the bcc
     */
    public String getBcc() {
        return bcc;
    }

    /**
     * @return the cc
     */
    public String getCc() {
        return cc;
    }

    /**
     * @return Returns the cont.
     */
    public String getCont() {
        return cont;
    }

    /**
     * @return Returns the from.
     */
    public String getFrom() {
        return from;
    }

    /**
     * @return the mailer
     */
    public String getMailer() {
        return mailer;
    }

    /**
     * @return Returns the mailhost.
     */
    public String getMailhost() {
        return mailhost;
    }

    /**
     * @return Returns the subject.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return Returns the to.
     */
    public String getTo() {
        return to;
    }

    /**
     * @param bcc the bcc to set
     */
    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    /**
     * @param cc the cc to set
     */
    public void setCc(String cc) {
        this.cc = cc;
    }

    /**
     * @param cont The cont to set.
     */
    public void setCont(String cont) {
        this.cont = cont;
    }

    /**
     * @param from The from to set.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * @param mailer the mailer to set
     */
    public void setMailer(String mailer) {
        this.mailer = mailer;
    }

    /**
     * @param mailhost The mailhost to set.
     */
    public void setMailhost(String mailhost) {
        this.mailhost = mailhost;
    }

    /**
     * @param subject The subject to set.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @param to The to to set.
     */
    public void setTo(String to) {
        this.to = to;
    }
}
