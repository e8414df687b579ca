/*
 * Transaction message built on Record, holding header values such as message id, company, user and
 * channel, the inherited fields, and a GeneralResponse. getValueByAddress resolves a field name to
 * its Field. toXml and toErrorXml build a DETAIL text by hand: one HEADER element whose attributes
 * are the non-null header values, one FIELD element per field in getFields order and, for the
 * error form only, a RESPONSE element.
 */
package com.torravio.dto.management;

import com.torravio.dto.GeneralResponse;

/**
 * Mensaje de una transaccion: cabecera (mensaje, compania, usuario, canal, ...), campos y
 * respuesta. Viaja serializado por el socket y se guarda como variable "detail" de los flujos.
 */
public class Detail extends Record {

    private static final long serialVersionUID = 1L;

    private String messageId;

    private Integer company;

    private String language;

    private String user;

    private String ipaddress;

    private String subsystem;

    private String transaction;

    private String channel;

    private GeneralResponse response;

    public Detail() {
        super();
    }

    /**
     * Resuelve una direccion, el nombre de un campo, al campo que la contiene.
     * @param pAddress Nombre del campo
     * @return El {@link Field} de esa direccion
     * @throws Exception Si el detail no tiene ese campo
     */
    public Object getValueByAddress(String pAddress) throws Exception {
        // The name is trimmed before lookup, so " nombre " finds nombre. A null address is looked
        // up as null and, if nothing is found, the call fails with IllegalArgumentException.
        Field field = findFieldByName(pAddress == null ? null : pAddress.trim());
        if (field == null) {
            throw new IllegalArgumentException("EL CAMPO " + pAddress + " NO EXISTE EN EL DETAIL");
        }
        // The returned object is the Field itself, so callers read the value through it.
        return field;
    }

    /**
     * @return El detail con su cabecera y campos en XML
     */
    public String toXml() {
        return render(false);
    }

    /**
     * @return Igual que {@link #toXml()}, mas el codigo y mensajes de la respuesta
     */
    public String toErrorXml() {
        return render(true);
    }

    private String render(boolean pWithResponse) {
        // No XML declaration is written; the text starts directly with <DETAIL>.
        StringBuilder xml = new StringBuilder("<DETAIL>");
        xml.append("<HEADER");
        attribute(xml, "messageId", messageId);
        attribute(xml, "company", company);
        attribute(xml, "language", language);
        attribute(xml, "user", user);
        attribute(xml, "ipaddress", ipaddress);
        attribute(xml, "subsystem", subsystem);
        attribute(xml, "transaction", transaction);
        attribute(xml, "channel", channel);
        xml.append("/>");
        // Every field produces an element even without a value, so a field whose string value is
        // null gives an empty <FIELD name="..."></FIELD>.
        for (Field field : getFields()) {
            xml.append("<FIELD");
            attribute(xml, "name", field.getName());
            xml.append('>');
            String value = field.getStringValue();
            if (value != null) {
                xml.append(escape(value));
            }
            xml.append("</FIELD>");
        }
        // The response is written only for toErrorXml and only when it is set; its stack trace and
        // flags are never included.
        if (pWithResponse && response != null) {
            xml.append("<RESPONSE");
            attribute(xml, "code", response.getCode());
            attribute(xml, "userMessage", response.getUserMessage());
            attribute(xml, "technicalMessage", response.getTechnicalMessage());
            xml.append("/>");
        }
        return xml.append("</DETAIL>").toString();
    }

    /**
     * A null value leaves the attribute out instead of writing an empty one. Other values are
     * written with toString and escaped, so company 2 gives company="2".
     */
    private static void attribute(StringBuilder pXml, String pName, Object pValue) {
        if (pValue != null) {
            pXml.append(' ').append(pName).append("=\"").append(escape(pValue.toString())).append('"');
        }
    }

    /**
     * The ampersand is replaced first so the entities added by the later replacements are not
     * escaped again. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String escape(String pText) {
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String pMessageId) {
        this.messageId = pMessageId;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer pCompany) {
        this.company = pCompany;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String pLanguage) {
        this.language = pLanguage;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String pUser) {
        this.user = pUser;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String pIpaddress) {
        this.ipaddress = pIpaddress;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String pSubsystem) {
        this.subsystem = pSubsystem;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String pTransaction) {
        this.transaction = pTransaction;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String pChannel) {
        this.channel = pChannel;
    }

    public GeneralResponse getResponse() {
        return response;
    }

    public void setResponse(GeneralResponse pResponse) {
        this.response = pResponse;
    }
}
