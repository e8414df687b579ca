/*
 * Deprecated generic entry point that forwards cloning to com.torravio.util.Clonador and casts the
 * result back to T.
 */
package com.torravio.common;

@Deprecated
public class Clonador<T> {

	public static<T>  T clonar(T objeto) {

		return (T) com.torravio.util.Clonador.clonar(objeto);
	}

}
