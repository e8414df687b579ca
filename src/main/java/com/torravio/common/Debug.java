/*
 * Deprecated static facade with no state of its own: imprimirInformacion maps to info and
 * imprimirError maps to error, each passing along the same arguments.
 */
package com.torravio.common;

@Deprecated
public class Debug {

	/**
	 * Each overload only forwards to the matching method in com.torravio.util.Debug.
	 */
	public static void imprimirInformacion() {

		com.torravio.util.Debug.info();
	}

	public static void imprimirInformacion(String mensaje) {

		com.torravio.util.Debug.info(mensaje);
	}

	public static void imprimirError(String mensaje) {

		com.torravio.util.Debug.error(mensaje);
	}

	public static void imprimirError(Throwable exception) {

		com.torravio.util.Debug.error(exception);
	}

	public static void imprimirError(String mensaje, Throwable exception) {

		com.torravio.util.Debug.error(mensaje,exception);
	}

}
