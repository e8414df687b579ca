package com.torravio.common;

import java.rmi.server.UID;

/**
 * Obtiene un identificador unico
 * 
 */
public final class Uid {
	/**
	 * No instanciable
	 */
	private Uid(){}

	/**
	 * Obtiene un String identificador unico
	 * @return Identificador unico
	 */
	public static synchronized String getString()
	{
		String uid=new UID().toString();
		// Colons in the UID text become 'a', so the identifier holds no ':' separator.
		return uid.replace(':', 'a');
	}
}
