package com.torravio.dto;

import java.io.Serializable;

/**
 * Respuesta general de una transaccion: codigo ("0" es correcto), mensajes y datos del error.
 */
public class GeneralResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor; there is no setter, so the code cannot change after creation.
     */
    private String code;

    private String userMessage;

    private String technicalMessage;

    /**
     * Held as text, so the response carries no exception object when serialized.
     */
    private String stackTrace;

    /** La respuesta viene de una excepcion propia (TorravioException o commitable). */
    private boolean uciException;

    /** La transaccion se puede confirmar pese al error. */
    private boolean commitable;

    /**
     * @param pCode Codigo de respuesta
     */
    public GeneralResponse(String pCode) {
        // No other field is set here; messages start as null and both flags as false.
        this.code = pCode;
    }

    public String getCode() {
        return code;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String pUserMessage) {
        this.userMessage = pUserMessage;
    }

    public String getTechnicalMessage() {
        return technicalMessage;
    }

    public void setTechnicalMessage(String pTechnicalMessage) {
        this.technicalMessage = pTechnicalMessage;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String pStackTrace) {
        this.stackTrace = pStackTrace;
    }

    public boolean isUciException() {
        return uciException;
    }

    public void setUciException(boolean pUciException) {
        this.uciException = pUciException;
    }

    public boolean isCommitable() {
        return commitable;
    }

    public void setCommitable(boolean pCommitable) {
        this.commitable = pCommitable;
    }
}
