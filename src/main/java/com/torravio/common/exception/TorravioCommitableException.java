package com.torravio.common.exception;

import com.torravio.common.logger.TorravioLogger;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Excepcion a lanzar por errores en torravio, el valor de un codigo de torravio
 * genera Warnings, aun asi se realizara el commit de la data. Los errores 
 * capturados desde Dependencia Mnemonica no seran parte de esta excepcion.
 * 
 */
public class TorravioCommitableException extends Exception {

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
	 * @param code
	 *            Codigo de error
	 * @param message
	 *            Mensaje de error del arquitecto
	 * @param pCause
	 *            Causa
	 * @param pParameters
	 *            Parametros
	 */
	public TorravioCommitableException(String code, String message, Exception pCause,
			Object... pParameters) {
		// The raw "code: message" text is kept as the fallback when no localized message can be
		// found.
		super(code + ": " + message);
		super.initCause(pCause);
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
	public TorravioCommitableException(String code, String message, Object... pParameters) {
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
		// Without a locale, messages are resolved from the Spanish bundle.
		return getMessage(new Locale("es"));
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
			// The code is the key in the "usermessages" bundle, and the parameters fill its {0},
			// {1} placeholders.
			ResourceBundle resource = ResourceBundle.getBundle("usermessages", pLocale);
			String msg = resource.getString(code);
			if (parameters != null) {
				msg = MessageFormat.format(msg, parameters);
			}
			return msg;
		} catch (Exception e) {
			// A missing bundle or key, including a null code, falls back to the raw text with "
			// <*>" appended, so the lookup failure can be spotted.
			TorravioLogger.getLogger().warn(e.getMessage());
			try {
				// Parameters are still formatted into the fallback in case the raw message has
				// placeholders.
				String msg = super.getMessage() + " <*>";
				if (parameters != null) {
					msg = MessageFormat.format(msg, parameters);
				}
				return msg;
			} catch (Exception e1) {
				// If formatting the fallback fails, for example on an unbalanced brace, the
				// unformatted text is returned.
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
