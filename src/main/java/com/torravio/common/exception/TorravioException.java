package com.torravio.common.exception;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excepcion a lanzar por errores en torravio.
 * 
 */
public class TorravioException extends RuntimeException {
    /**
     * Lookup failures go to debug level here, unlike the committable variant, which warns.
     */
    private static final Logger log = LoggerFactory.getLogger(TorravioException.class);

    private static final long serialVersionUID = 1L;

    /**
     * Codigo de error
     */
    private String code;

    /**
     * Parametros del error
     */
    private Object[] parameters;

    /**
     * Constructor por defecto
     * 
     * @param pCause
     *            Causa
     */
    public TorravioException(Exception pCause) {
        // This constructor leaves code and parameters null, so getMessage always falls back to the
        // cause-based text with " <*>".
        super(pCause);
    }

    /**
     * Constructor por defecto
     * 
     * @param code
     *            Codigo de error
     * @param message
     *            Mensaje de error del arquitecto
     * @param pCause
     *            Causa
     * @param pParameters
     *            Parametros
     */
    public TorravioException(String code, String message, Exception pCause, Object... pParameters) {
        super(code + ": " + message, pCause);
        this.code = code;
        this.parameters = pParameters;
    }

    /**
     * Constructor por defecto
     * 
     * @param code
     *            Codigo de error
     * @param message
     *            Mensaje de error del arquitecto
     * @param pParameters
     *            Parametros
     */
    public TorravioException(String code, String message, Object... pParameters) {
        super(code + ": " + message);
        this.code = code;
        this.parameters = pParameters;
    }

    /**
     * Obtiene el codigo de la excepción
     * 
     * @return Codigo
     */
    public String getCode() {
        return code;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage() {
        // The default message is localized in Spanish.
        return this.getMessage(new Locale("es"));
    }

    /**
     * Obtiene el mensaje relacionado a esta excepcion
     * 
     * @param pLocale
     *            Locale
     * @return Mensaje
     */
    public String getMessage(Locale pLocale) {
        try {
            ResourceBundle resource = ResourceBundle.getBundle("usermessages", pLocale);
            // The code is the key in the "usermessages" bundle, and the parameters fill its
            // MessageFormat placeholders.
            String msg = resource.getString(code);
            if (this.parameters != null) {
                msg = MessageFormat.format(msg, this.parameters);
            }
            return msg;
        } catch (Exception e) {
            log.debug(e.getMessage());
            try {
                // The fallback uses the raw "code: message" text marked with " <*>", still
                // formatted with the parameters if it can be.
                String msg = super.getMessage() + " <*>";
                if (this.parameters != null) {
                    msg = MessageFormat.format(msg, this.parameters);
                }
                return msg;
            } catch (Exception e1) {
                // If formatting fails, the text is returned unformatted so that getMessage itself
                // never throws.
                return super.getMessage() + " <*>";
            }
        }
    }

    /**
     * Obtiene los parametros del mensaje de error
     * 
     * @return Parametros
     */
    public Object[] getParameters() {
        return parameters;
    }

}
