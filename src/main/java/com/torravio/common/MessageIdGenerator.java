package com.torravio.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Generador del messageId
 */
public final class MessageIdGenerator {

	private static final MessageIdGenerator instance = new MessageIdGenerator();

	/**
	 * Obtiene la instancia de un objecto de clase MessageIdGenerator
	 * 
	 * @return Devuelve la instancia de un objecto de clase MessageIdGenerator
	 */
	public static MessageIdGenerator getInstance() {
		return instance;
	}

	/**
	 * Constructor por defecto
	 */
	private MessageIdGenerator() {
	}

	/**
	 * Genera un messageId con el prefijo al inicio del mensaje, limitado a 30 caracteres
	 * 
	 * @param pPrefix
	 *            Prefijo del mensaje
	 * @return A messageId string
	 */
	public synchronized String generateId(String pPrefix) {
		// MMM gives a month abbreviation in the default locale. SSSSSS zero-pads milliseconds to
		// six digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMMddHHmmssSSSSSS");
		Double suffix = Math.floor(Math.random() * 1000);
		DecimalFormat df = new DecimalFormat("000");
		String msg = pPrefix + sdf.format(ApplicationDates.getInstance().getDataBaseTimestamp()) + df.format(suffix);
		if (msg.length() > 30) {
			// Beyond 30 characters the start is cut, so the prefix is lost first and the time and
			// random suffix stay.
			msg = msg.substring(msg.length() - 30);
		}
		return msg;
	}
}
