package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.jdbc.Work;

/**
 * Administra las {@link Date} y {@link Timestamp} de la base de datos
 */
public final class ApplicationDates {

	/**
	 * Objeto {@link Date} que representa al ultimo dia del ultimo mes del ultimo anio
	 */
	public static final java.sql.Date DEFAULT_EXPIRY_DATE;

	/**
	 * Objeto {@link Timestamp} que representa al ultimo dia del ultimo mes del ultimo anio
	 */
	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP;

	static  {
		// Both final constants must be assigned in this block. A ParseException is rethrown
		// unchecked, so class loading fails rather than leaving the constants unset.
		try {
			// The parse uses the JVM default time zone, so the expiry instant is midnight of that
			// day in local time, not UTC.
			final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			final Date parsedDate = formatter.parse("2999-12-31");
			// Both constants come from one millisecond value, so the date and timestamp forms
			// describe the same instant.
			DEFAULT_EXPIRY_DATE = new java.sql.Date( parsedDate.getTime());
			DEFAULT_EXPIRY_TIMESTAMP = new Timestamp( parsedDate.getTime());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	private ApplicationDates() {
	}

	/**
	 * Obtiene la fecha del sistema de base de datos.
	 *
	 * @return La fecha desde el servidor de base de datos.
	 */
	public static java.sql.Date getDBDate() {
		// Uses the session bound to the current thread. Helper.getSession throws HB002 when none
		// is bound.
		return getDBDate(Helper.getSession());
	}

	/**
	 * Obtiene la fecha del sistema de base de datos.
	 *
	 * @param session
	 *            Sesion a utilizar para consultar.
	 * @return La fecha desde el servidor de base de datos.
	 * @see #getDBDate()
	 */
	public static java.sql.Date getDBDate(Session session) {
		// The time of day is kept in the millisecond value. java.sql.Date only drops it when
		// formatted.
		return new java.sql.Date(getDBTimestamp(session).getTime());
	}

	/**
	 * Obtiene la fecha y hora del sistema de base de datos.
	 *
	 * @return El timestamp desde el servidor de base de datos.
	 */
	public static Timestamp getDBTimestamp() {
		return getDBTimestamp(Helper.getSession());
	}

	/**
	 * Obtiene la fecha y hora del sistema de base de datos.
	 *
	 * @param session
	 *            Sesion a utilizar para consultar.
	 * @return El timestamp desde el servidor de base de datos.
	 * @see #getDBTimestamp()
	 */
	public static Timestamp getDBTimestamp(Session session) {
		// The cast is needed to read the dialect. A session factory of any other class fails here
		// with ClassCastException.
		final SessionFactoryImpl imp = (SessionFactoryImpl) session.getSessionFactory();
		final QueryTimestampWork work = new QueryTimestampWork(imp.getDialect());
		// doWork runs the query on this session's JDBC connection, so the time comes from the
		// database server, not from this JVM.
		session.doWork(work);
		return work.getTimestamp();
	}

	/**
	 * Esta clase es usada para mandar hibernate a ejecutar por JDBC una sentencia que retorne el timestamp del sistema.
	 */
	private static class QueryTimestampWork implements Work {
		/**
		 * Logger
		 */
		private static final Logger LOGGER = TorravioLogger.getLogger();
		/**
		 * sql a utilizar
		 */
		private final String sql;
		/**
		 * Timestamp retornado por el query
		 */
		private Timestamp timestamp = null;

		/**
		 * Constructor de esta clase.<br>
		 * Crea la sentencia sql en base a que RDBMS se va usar.
		 *
		 * @param dialect
		 *            Informacion del RDBMS que se va a usar
		 */
		private QueryTimestampWork(Dialect dialect) {
			// The match is on the dialect's simple class name. Any class whose name starts with
			// "DB2" gets the sysibm.sysdummy1 query instead of the dialect's own string.
			if (dialect.getClass().getSimpleName().startsWith("DB2")) {
				sql = "SELECT current timestamp FROM sysibm.sysdummy1";
			} else {
				sql = dialect.getCurrentTimestampSelectString();
			}
		}

		/**
		 * Null until execute has run.
		 */
		public Timestamp getTimestamp() {
			return timestamp;
		}

		@Override
		public void execute(Connection connection) throws SQLException {
			PreparedStatement pst = null;
			ResultSet rst = null;
			try {
				pst = connection.prepareStatement(sql);
				rst = pst.executeQuery();
				// One row is expected. Column 1 of that row is taken as the timestamp.
				rst.next();
				timestamp = rst.getTimestamp(1);
			} finally {
				// Close failures are only logged, so they never replace an exception thrown by the
				// query.
				try {
					if (rst != null) {
						rst.close();
					}
					if (pst != null) {
						pst.close();
					}
				} catch (SQLException ex) {
					LOGGER.error(ex);
				}
			}
		}
	}

	/**
	 * This instance only serves the deprecated instance methods below, which all delegate to the
	 * static methods.
	 */
	@Deprecated
	private static final ApplicationDates instance = new ApplicationDates();

	/**
	 *
	 * @return la instancia de la clase ApplicationDates
	 */
	@Deprecated
	public static ApplicationDates getInstance() {
		return instance;
	}

	/**
	 * @return la fecha por defecto de caducidad
	 */
	@Deprecated
	public static java.sql.Date getDefaultExpiryDate() {
		return DEFAULT_EXPIRY_DATE;
	}

	/**
	 * @return la fecha, hora por defecto de caducidad
	 */
	@Deprecated
	public static Timestamp getDefaultExpiryTimestamp() {
		return DEFAULT_EXPIRY_TIMESTAMP;
	}

	/**
	 * Obtiene la fecha del sistema de base de datos.
	 *
	 * @return la fecha desde el servidor de base de datos.
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public java.sql.Date getDataBaseDate() {
		return getDBDate();
	}

	/**
	 * Obtiene la fecha del sistema de base de datos.
	 *
	 * @param pSession
	 *            Sesion a utilizar para consultar.
	 * @return la fecha desde el servidor de base de datos.
	 * @see #getDataBaseDate()
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public java.sql.Date getDataBaseDate(Session pSession) {
		return getDBDate(pSession);
	}

	/**
	 * Obtiene la fecha y hora de la base de datos.
	 *
	 * @return el timestamp desde el servidor de base de datos.
	 */
	@Deprecated
	public Timestamp getDataBaseTimestamp() {
		return getDBTimestamp();
	}

	/**
	 * Obtiene la fecha y hora del sistema de base de datos.
	 *
	 * @param pSession
	 *            Sesion a utilizar para consultar.
	 * @return el timestamp desde el servidor de base de datos.
	 * @see #getDataBaseTimestamp()
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	public Timestamp getDataBaseTimestamp(Session pSession) {
		return getDBTimestamp(pSession);
	}

	/**
	 * Devuelve el nombre de la la variable de tiempo para utilizar en los query.
	 *
	 * NOTA: Por favor NO utilizar mas, en su lugar utilizar en caso de necesidad : {@link #getDataBaseTimestamp()}
	 *
	 * @return El nombre de la variable.
	 */
	@Deprecated
	public String getTimestampVariable() {
		SessionFactoryImpl imp = (SessionFactoryImpl) Helper.getSession().getSessionFactory();
		String dialect = imp.getDialect().getClass().getSimpleName();
		// Returns an SQL expression for embedding in query text, chosen by the dialect's simple
		// class name. Dialects other than Oracle, DB2 and SQL Server throw HibernateException.
		if (dialect.startsWith("Oracle")) {
			return "systimestamp";
		} else if (dialect.startsWith("DB2")) {
			return "current timestamp";
		} else if (dialect.startsWith("SQLServer")) {
			return "getdate()";
		} else {
			throw new HibernateException("Dialecto no soportado " + dialect);
		}
	}
}
