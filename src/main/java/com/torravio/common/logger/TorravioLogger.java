package com.torravio.common.logger;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

@Deprecated
public final class TorravioLogger extends Logger {

	/**
	 * Inicializa la clase en modo stand alone
	 */
	@Deprecated
	public static void initStandalone() {
		URL url = Loader.getResource("log4j.properties");
		PropertyConfigurator.configure(url);
	}

	/**
	 * Obtiene el logger de la clase que invoca este metodo
	 * 
	 * @return Referencia al Logger
	 */

	@Deprecated
	public static Logger getLogger() {
		// Index 0 is getStackTrace and index 1 is this method, so index 2 is the caller whose
		// class names the logger; wrapping this call in another method shifts the result.
		StackTraceElement el = Thread.currentThread().getStackTrace()[2];
		return Logger.getLogger(el.getClassName());
	}

	/**
	 * @param name
	 *            Nombre del logger
	 * @return Referencia al Logger
	 */

	@Deprecated
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	@Deprecated
	public TorravioLogger(String name) {
		super(name);
	}

	@Deprecated
	public static Logger getLoggerWeb() {
		return getLogger("torravioWeb");
	}

}
