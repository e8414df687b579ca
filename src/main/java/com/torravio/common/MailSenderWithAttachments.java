/*
 * Builds and sends a multipart email with file attachments through Commons Email, reading SMTP
 * host, port, sender, credentials and TLS flags from the "mail" configuration at construction.
 * Callers queue attachments with addAttachment and then call send. Send copies the fields into a
 * new MultiPartEmail, attaches each queued file and sends it. Unless deleteAttachments is off,
 * send then deletes those files from disk and empties the list. The attachment list persists
 * between sends, so entries left in it go out again, and setters may change any field before send.
 */
package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;

/**
 * Clase para enviar archivos adjuntos por correo
 */
public class MailSenderWithAttachments {
    private boolean smtps;
    private boolean enableStartTls=false;
    private boolean auth;
    /**
     * Defaults to true, so after a successful send every attached path is deleted from disk unless
     * the caller turns this off.
     */
    private boolean deleteAttachments = true;
    /**
     * These defaults remain only when the constructor's configuration read throws before the
     * matching assignment, since that exception is logged and swallowed.
     */
    private int port=0;
    private String to="";
    private String from="";
    private String mailhost="";
    private String subject="";
    private String user="";
    private String password="";
    private String message="";
    private List<EmailAttachment> attachments = new LinkedList<EmailAttachment>();

    /**
     * Enviar mail
     * @param pSubject Asunto del mensaje
     * @param pMessage Mensaje
     * @param pTo email del destinatario
     */
    public MailSenderWithAttachments(String pSubject, String pMessage, String pTo) {
        super();
        // A failure here, for example a missing key in getInt or getBoolean without a default, is
        // only logged, leaving later fields at their defaults, so the problem surfaces later in
        // send.
        try {
            Configuration cfg = PropertiesHandler.getConfig("mail");
            this.to = pTo;
            this.subject = pSubject;
            this.from = cfg.getString("mail.from");
            this.mailhost = cfg.getString("mail.smtp.server");
            this.port = cfg.getInt("mail.smtp.port");
            this.user = cfg.getString("mail.smtp.user");
            this.password = cfg.getString("mail.smtp.password");
            this.auth = cfg.getBoolean("mail.smtp.auth");
            this.smtps = cfg.getBoolean("mail.smtps");
            this.setEnableStartTls(cfg.getBoolean("mail.enablestarttls", false));
            
            this.message = pMessage;
            
            clearList();
        } catch (Exception ex) {
            TorravioLogger.getLogger().error(ex);
        }
    }
    
    /**
     * Agrega un adjunto a los ya existentes
     * @param nameArch Nombre del adjunto
     * @param pathArch Path del adjunto
     */
    public void addAttachment(String nameArch, String pathArch) {
        EmailAttachment attachment = new EmailAttachment();
        attachment.setPath(pathArch);
        // The path is not read yet; attach in send opens it, so the file must exist when send
        // runs.
        attachment.setDisposition(EmailAttachment.ATTACHMENT);
        attachment.setName(nameArch);

        attachments.add(attachment);
    }
    /**
     * Enviar mail
     * @return un MultiPartEmail (resultado del envio)
     */
    public MultiPartEmail send() throws EmailException {
        MultiPartEmail email = new MultiPartEmail();
        
        try {
            email.setHostName(this.mailhost);
            email.setCharset("UTF-8");
            email.addTo(this.to);
            email.setFrom(this.from);
            email.setSubject(this.subject);
            email.setMsg(this.message);
            email.setSmtpPort(this.port);
            // The authenticator is installed only when auth is set; it reads user and password
            // when the session asks, so setter changes made before send apply.
            if (this.auth) {
                email.setAuthenticator(new MailSenderWithAttachments.SMTPAuthenticator());
            }
            email.setStartTLSEnabled(this.isEnableStartTls());
            // SSL-on-connect follows smtps and is set independently of STARTTLS, so both can be
            // enabled together.
            email.setSSLOnConnect(this.smtps);
            
            for (EmailAttachment attach : attachments) {
				email.attach(attach);
			}
            
            // DEBUGGING
            email.getMailSession().setDebug(true);
            // The session debug trace, including the SMTP exchange, is printed to standard output
            // on every send.
            email.getMailSession().setDebugOut(System.out);

            // Enviar correo
            email.send();

            // Eliminar archivos adjuntos
            if (deleteAttachments) {
                // Deletion runs only after email.send returns; if sending throws, control goes to
                // the catch, and the files stay on disk and remain queued.
                for (EmailAttachment attach : attachments) {
                    File archivoTemporal = new File(attach.getPath());
                    boolean borrado = archivoTemporal.delete();
                    
                    if (!borrado) {
                        // A failed delete is only logged at info level; the loop continues and
                        // send still returns normally.
                        TorravioLogger.getLogger().info("No se pudo borrar archivo temporal " + attach.getPath());
                    }                	
                }
                // After this a later send carries no attachments unless new ones are added; with
                // deleteAttachments off the entries stay and are attached again.
                attachments.clear();
            }
        } catch (Exception ex) {
        	TorravioLogger.getLogger().error("Error al enviar correo.", ex);
        	// Rethrown after logging so callers still see it; the declared EmailException fits
        	// because the try body throws only that or unchecked exceptions.
        	throw ex;
        }

        return email;
    }
    
    /**
     * Adds one attachment to any already queued, then sends them all together.
     */
    public MultiPartEmail send(String nameArch, String pathArch) throws EmailException {
    	this.addAttachment(nameArch, pathArch);
    	return this.send();
    }
    
    /**
     * Enviar mail
     * @param nameArch Nombre del adjunto
     * @param pathArch Path del adjunto
     * @return un MultiPartEmail (resultado del envio)
     */
    @Deprecated
    public MultiPartEmail Send(String nameArch, String pathArch) throws EmailException {
    	return this.send(nameArch, pathArch);
    }
    
    /**
     * Borra el contenido de la lista de adjuntos del mail.
     */
    public void clearAttachments() {
        // Clears the live list, which may be a caller's list installed through setAttachments.
        this.getAttachments().clear();
    }
    
    public boolean isSmtps() {
        return smtps;
    }

    public boolean isAuth() {
        return auth;
    }

    public boolean isDeleteAttachments() {
        return deleteAttachments;
    }
    
    public int getPort() {
        return port;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getMailhost() {
        return mailhost;
    }

    public String getSubject() {
        return subject;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getMessage() {
        return message;
    }

    public List<EmailAttachment> getAttachments() {
        // Returns the internal list itself, so changes to it alter what the next send attaches.
        return attachments;
    }

    public void setSmtps(boolean smtps) {
        this.smtps = smtps;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMailhost(String mailhost) {
        this.mailhost = mailhost;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeleteAttachments(boolean deleteAttachments) {
    	this.deleteAttachments = deleteAttachments;
    }

    public void setAttachments(List<EmailAttachment> attachments) {
        // Stores the list by reference, so when send clears it after sending, the caller's own
        // list is emptied too.
        this.attachments = attachments;
    }
    
    /**
     * Se limpia la lista de adjuntos
     */
    private void clearList() {
        attachments.clear();
    }

    /**
     * @return the enableStartTls
     */
    public boolean isEnableStartTls() {
        return enableStartTls;
    }

    /**
     * @param enableStartTls the enableStartTls to set
     */
    public void setEnableStartTls(boolean enableStartTls) {
        this.enableStartTls = enableStartTls;
    }

    private class SMTPAuthenticator extends Authenticator {

        /* (non-Javadoc)
         * @see javax.mail.Authenticator#getPasswordAuthentication()
         */
        public PasswordAuthentication getPasswordAuthentication() {
            // Reads the fields when the session requests credentials, not when the authenticator
            // is created.
            return new PasswordAuthentication(user, password);
        }
    }

}
