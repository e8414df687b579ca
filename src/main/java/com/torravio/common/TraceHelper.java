package com.torravio.common;

import java.sql.CallableStatement;

/**
 * Contiene metodos de ayuda para el trazado de la sesion de base de datos.
 * 
 */
public class TraceHelper {

	/**
	 * Habilita el trace de la sesion de base de datos.
	 * 
	 * @throws Exception
	 */
	public static void sessionTraceEnable() throws Exception {
		CallableStatement cstmt = null;
		// Uses the connection of the current Hibernate session, so tracing affects only that
		// Oracle session.
		cstmt = Helper.getConnection().prepareCall(
				"begin DBMS_MONITOR.session_trace_enable; end;");
		cstmt.execute();
		cstmt.close();
	}

	/**
	 * Deshabilita el trace de la sesion de base de datos.
	 * 
	 * @throws Exception
	 */

	public static void sessionTraceDisable() throws Exception {
		CallableStatement cstmt = null;
		// Must run on the same session that enabled tracing to switch it off.
		cstmt = Helper.getConnection().prepareCall(
				"begin DBMS_MONITOR.session_trace_disable; end;");
		cstmt.execute();
		cstmt.close();
	}
}
