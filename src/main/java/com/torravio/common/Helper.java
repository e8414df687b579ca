/*
 * Static helper over Hibernate that binds a main session, an optional auxiliary session, the
 * current transaction, a context object and a trace flag to the calling thread through
 * ThreadLocals. A caller binds a session with setSession, then calls beginTransaction, does its
 * work, calls commitTransaction or rollbackTransaction, and finally calls closeSession; getSession
 * throws HB002 while nothing is bound. Beans whose key implements ManejaHistory and which extend
 * AbstractExpire are kept as versioned rows: save stamps fdesde and a default fhasta, while update
 * and saveOrUpdate first insert the previous version with its fhasta set to the database time.
 * save and saveOrUpdate also insert a companion "id" entity row when it is missing, and expire
 * runs a trial delete in a separate session that is always rolled back to detect dependent rows.
 * Sequence numbers come from the dialect's sequence SQL or, on SQL Server, from a locked
 * Tsequencebase row committed in its own session.
 */
package com.torravio.common;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.AbstractExpire;
import com.torravio.common.hb.AbstractId;
import com.torravio.common.hb.ManejaHistory;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.CallerFinder;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.sec.Tsequencebase;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionImpl;
import org.hibernate.transform.Transformers;


/**
 * Cannot be instantiated. The session, transaction, context and trace state live in ThreadLocals,
 * so each worker thread must bind and later close its own session.
 */
public final class Helper {

    /**
     * Main session for the thread. setSession and the reopen inside getSession set it, and
     * closeSession clears it.
     */
    private static ThreadLocal<Session> threadSession = new ThreadLocal<Session>();

    /**
     * Auxiliary session, managed apart from the main one. closeSession leaves it bound, so it
     * needs its own closeAuxiliarSession call.
     */
    private static ThreadLocal<Session> threadAuxiliarSession = new ThreadLocal<Session>();

    /**
     * Transaction started by beginTransaction. When it is null, commit, rollback and
     * isTransactionActive fall back to the session's current transaction.
     */
    private static ThreadLocal<Transaction> threadTransaction = new ThreadLocal<Transaction>();

    /**
     * When this holds a non-null object, most write methods call persist instead of save, update
     * or saveOrUpdate.
     */
    private static ThreadLocal<Object> context = new ThreadLocal<Object>();
    
    /**
     * Becomes TRUE once setSessionInfo(Detail) has tagged the database session. closeSession and
     * the reopen path in getSession reset it to null.
     */
    private static ThreadLocal<Boolean> threadTraced = new ThreadLocal<Boolean>();

    private static final Logger LOGGER = TorravioLogger.getLogger();

    /**
     * Start of a version's validity. It is a plain bean property.
     */
    private static final String FDESDE = "fdesde";

    /**
     * End of a version's validity. It is nested under pk, so changing it gives the row a different
     * key, and that is how old versions become separate history rows.
     */
    private static final String FHASTA = "pk.fhasta";

    /**
     * Holds the exception from the latest child-record check on this thread that reported
     * dependents, so expire can chain it as the cause of HB016.
     */
    private static ThreadLocal<Exception> commonException = new ThreadLocal<Exception>();

    private static final Configuration CONFIG = PropertiesHandler.getConfig("persistence");

    /**
     * Read once when the class loads. When true, setSessionInfo(Session, ...) does nothing.
     */
    private static boolean developerMode = CONFIG.getBoolean("com.torravio.common.DEVELOPER_MODE", false);

    private Helper() {
    }

    /**
     * Binds at most one transaction per thread. A second call while one is bound reuses it and
     * does not nest. Needs a bound session, or getSession throws HB002.
     */
    public static void beginTransaction() {

        Transaction tx = threadTransaction.get();
        if (tx == null) {
            tx = getSession().beginTransaction();
            threadTransaction.set(tx);
            LOGGER.debug("BeginTransaction ejecutado desde " + CallerFinder.getCallerName());
        }
    }

    /**
     * clear runs before close so that no managed entities remain. Close failures are only logged
     * at debug level, and the finally block always unbinds the session, so a later
     * getAuxiliarSession throws HB002.
     */
    public static void closeAuxiliarSession() {

        Session s = threadAuxiliarSession.get();
        if (s != null) {
            try {
                s.clear();
                s.close();
                LOGGER.debug("CloseAuxiliarSession ejecutado desde " + CallerFinder.getCallerName());
            } catch (Exception ex) {
                LOGGER.debug("No se pudo cerrar la sesion", ex);
            } finally {
                threadAuxiliarSession.set(null);
            }
        }
    }

    /**
     * Closes the main session and updates the HbSession statistics, but only when close succeeds.
     * A failure is logged and swallowed.
     */
    public static void closeSession() {

        Session s = threadSession.get();
        if (s != null) {
            try {
                s.clear();
                s.close();
                HbSession.getInstance().updateStatsValue(HbSession.CLOSED);
                HbSession.getInstance().traceStatistics("Sesion cerrada");
                LOGGER.debug("CloseSession ejecutado desde " + CallerFinder.getCallerName());
            } catch (Exception ex) {
                LOGGER.debug("No se pudo cerrar la sesion", ex);
            } finally {
                // Closing the main session also unbinds the thread's transaction and lets the next
                // session be tagged. The auxiliary session is left alone.
                threadTransaction.set(null);
                threadSession.set(null);
                threadTraced.set(null);
            }
        }
    }

    /**
     * A transaction that is already committed or rolled back throws HB003. One that is neither
     * active nor participating is not committed, yet the session is still cleared and the call
     * counts as successful. If commit throws, the transaction stays bound so the caller can still
     * roll back.
     */
    public static void commitTransaction() {


        Transaction tx = threadTransaction.get();
        if (tx == null) {
            tx = getSession().getTransaction();
        }

        boolean successfulCommit = false;
        try {
            if (tx == null) {
                throw new TorravioException("HB003", "NO EXISTE UNA TRANSACCION INICIADA");
            } else if (tx.wasCommitted()) {
                throw new TorravioException("HB003", "TRANSACCION YA APLICADA");
            } else if (tx.wasRolledBack()) {
                throw new TorravioException("HB003", "TRANSACCION YA APLICADO ROLLBACK");
            } else if (tx.isActive() || tx.isParticipating()) {
                tx.commit();
            }
            // Detaches every entity after commit, so beans loaded earlier in the session are no
            // longer tracked and later changes to them are not flushed.
            getSession().clear();
            successfulCommit = true;
            LOGGER.debug("Commit ejecutado desde " + CallerFinder.getCallerName());
        } finally {
            if (successfulCommit) {
                threadTransaction.set(null);
            }
        }
    }

    /**
     * Fills pk.cpersona_compania from the request Detail only when it is null. Beans without that
     * property land in the catch and are left unchanged.
     */
    public static void completeCompany(TransportBean pBean) {

        try {
            Object cia = BeanManager.getBeanAttributeValue(pBean, "pk.cpersona_compania");
            if (cia == null) {
                BeanManager.setBeanAttributeValue(pBean, "pk.cpersona_compania", RequestData.getDetail().getCompany());
            }
        } catch (Exception ex) {
            LOGGER.debug("Bean " + pBean.getClass().getName() + " no tiene compañía");
        }
    }


    public static SQLQuery createSQLQuery(String pSQL) {
        return createSQLQuery(getSession(), pSQL);
    }

    /**
     * Under a SQL Server dialect, every "||" in the text becomes "+", including any inside string
     * literals. For example, "a || b" becomes "a + b". Other dialects get the SQL unchanged.
     */
    public static SQLQuery createSQLQuery(Session s, String pSQL) {
        SessionFactoryImpl imp = (SessionFactoryImpl) s.getSessionFactory();
        Dialect dialect = imp.getDialect();
        if (dialect instanceof SQLServerDialect) {
            pSQL = pSQL.replaceAll("\\|\\|", "+");
        }
        return s.createSQLQuery(pSQL);
    }

    /**
     * Plain delete by entity name, with no history or child-record handling, unlike expire.
     */
    public static void delete(String pClassName, TransportBean pBean) {

        Session s = getSession();
        s.delete(pClassName, pBean);
        LOGGER.debug("Delete ejecutado desde " + CallerFinder.getCallerName());
    }

    /**
     * Plain delete with no history or child-record handling. Use expire to keep a history row.
     */
    public static void delete(TransportBean pBean) {

        Session s = getSession();
        s.delete(pBean);
        LOGGER.debug("Delete ejecutado desde " + CallerFinder.getCallerName());
    }

    /**
     * Order matters. First the dependent-row check, which aborts with HB016. Then, for versioned
     * beans, a history row is written. The current row is deleted last. Non-versioned beans are
     * only checked and deleted.
     */
    public static void expire(TransportBean currentBean) throws Exception {

        Session s = getSession();
        if (hasChildRecords(currentBean)) {
            throw new TorravioException("HB016", "EXISTEN REGISTROS DEPENDIENTES. NO SE PUEDE CADUCAR", commonException.get());
        }
        Object pk = BeanManager.getBeanAttributeValue(currentBean, "pk");
        if ((pk instanceof ManejaHistory) && (currentBean instanceof AbstractExpire)) {
            // The history row is written from a clone so the current bean keeps its original key
            // for the delete below. Setting fparticion is skipped without error for beans that
            // lack it.
            AbstractExpire expiredBean = (AbstractExpire) currentBean.cloneMe();
            Timestamp expireTimestamp = ApplicationDates.getDBTimestamp();
            BeanManager.setBeanAttributeValue(expiredBean, FHASTA, expireTimestamp);
            try {
                BeanManager.setBeanAttributeValue(expiredBean, "pk.fparticion",
                        FormatDates.formatFPartition(expireTimestamp));
            } catch (Exception e) {
            }
            saveHistory(expiredBean);
        }
        s.delete(currentBean);
        LOGGER.debug("Expire ejecutado desde " + CallerFinder.getCallerName());
    }

    public static Clob createClob(String s) {

        return Hibernate.getLobCreator(getSession()).createClob(s);
    }

    public static Blob createBlob(byte[] bytes) {

        return Hibernate.getLobCreator(getSession()).createBlob(bytes);
    }

    /**
     * Returns false without touching the database for beans that are not AbstractId, when the
     * control flag is off, or when the table is on the ignore list. Otherwise the check runs in a
     * separate session from forceOpenSession, so the trial deletes never enter the thread's
     * session.
     */
    public static boolean hasChildRecords(TransportBean pBean) {

        if (!(pBean instanceof AbstractId)) {
            return false;
        }

        // No default is given here, so a missing key makes Commons Configuration throw instead of
        // returning false.
        boolean doControl = CONFIG.getBoolean(Helper.class.getName() + ".CHILD_RECORDS_CONTROL");
        if (!doControl) {
            return false;
        }

        List<String> tablesToIgnore = CONFIG.getList(Helper.class.getName() + ".CHILD_RECORDS_TABLE_TO_IGNORE");

        String tableName = HbSession.getInstance().getTableName(pBean.getClass());

        if (!tablesToIgnore.isEmpty() && tablesToIgnore.contains(tableName)) {
            LOGGER.debug("Ignorando tabla " + tableName + " para el control de registros secundarios");
            return false;
        }

        boolean hasChildRecords = false;
        Session s = HbSession.getInstance().forceOpenSession();
        Transaction tr = s.beginTransaction();
        LOGGER.debug("Verificando existencia de registros secundarios antes de caducar...");
        // Fills the company part of the key before the key values are read. Note that this changes
        // the caller's bean.
        completeCompany(pBean);
        try {
            // The companion id entity is found by naming convention: a bean class Foo pairs with a
            // class Fooid.
            Class<?> idClass = Class.forName(pBean.getClass().getName() + "id");
            TransportBean tb = (TransportBean) idClass.newInstance();
            Object id = tb.createInstance();
            List<String> pkFields = HbSession.getInstance().getFieldsPrimaryKey(idClass);
            // With one key field, that field's value becomes the whole pk of the id entity. With
            // several, each lowercased field is copied onto the matching pk property.
            if (pkFields.size() == 1) {
                Object value = BeanManager.getBeanAttributeValue(pBean, "pk." + pkFields.get(0).toLowerCase());
                BeanManager.setBeanAttributeValue(id, "pk", value);
            } else {
                for (String pkField : pkFields) {
                    Object value = BeanManager.getBeanAttributeValue(pBean, "pk." + pkField.toLowerCase());
                    BeanManager.setBeanAttributeValue(id, "pk." + pkField.toLowerCase(), value);
                }
            }
            Object storedId = null;
            try {
                storedId = s.get(idClass, (Serializable) (BeanManager.getBeanAttributeValue(id, "pk")));
            } catch (Exception ex) {
                LOGGER.error("Error obteniendo objeto de la clase ID", ex);
                throw ex;
            }

            // Trial delete inside a transaction that is always rolled back; a failure here or in
            // loading the id row means dependent records may exist
            if (storedId != null) {
                // Builds a delete over every key field except fhasta, so all versions of the key
                // are targeted. For example, key fields a, b and fhasta give "delete from X o
                // where o.pk.a=:a and o.pk.b=:b".
                String delHql = "delete from " + pBean.getClass().getName() + " o where";
                Map<String, Object> parameters = new LinkedHashMap<String, Object>();
                boolean first = true;
                for (String pkField : pkFields) {
                    pkField = pkField.toLowerCase();
                    if ("fhasta".equals(pkField)) {
                        continue;
                    }
                    Object value = BeanManager.getBeanAttributeValue(pBean, "pk." + pkField);
                    if (first) {
                        delHql = delHql.concat(" o.pk." + pkField + "=:" + pkField);
                        first = false;
                    } else {
                        delHql = delHql.concat(" and o.pk." + pkField + "=:" + pkField);
                    }
                    parameters.put(pkField, value);
                }
                Query delQuery = s.createQuery(delHql);
                for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                    delQuery.setParameter(parameter.getKey(), parameter.getValue());
                }
                // Removes the versions and then the id row. flush forces the SQL to run now, so a
                // foreign-key violation from dependent rows is raised here rather than lost at
                // rollback.
                delQuery.executeUpdate();
                s.delete(storedId);
                s.flush();
            }
        } catch (ClassNotFoundException e) {
            LOGGER.debug("El bean " + pBean.getClass().getName() + " no posee un BeanId");
            return hasChildRecords;
        } catch (IllegalAccessException e) {
            LOGGER.error("Errores al crear el objeto BeanId", e);
            return hasChildRecords;
        } catch (Exception e) {
            // This is the only path that reports child records. The exception is kept in the
            // thread's commonException so expire can attach it as the cause of HB016.
            hasChildRecords = doControl;
            commonException.set(e);
            LOGGER.error("Registros secundarios encontrados en " + pBean.getClass().getName(), e);
        } finally {
            // Always rolls back, so the trial deletes never persist whatever the outcome, and then
            // closes the separate session.
            tr.rollback();
            s.clear();
            s.close();
        }
        return hasChildRecords;
    }

    /**
     * Pushes pending changes in the thread's session to the database without committing.
     */
    public static void flushTransaction() {

        getSession().flush();
        LOGGER.debug("FlushTransaction ejecutado desde " + CallerFinder.getCallerName());
    }

    /**
     * Works like getSession for the auxiliary slot: it throws HB002 when nothing is bound and
     * reopens through HbSessionAuxiliar when the bound session is closed.
     */
    public static Session getAuxiliarSession() {
        LOGGER.debug("Obteniendo sesión auxiliar, llamado desde " + CallerFinder.getCallerName());
        Session s = threadAuxiliarSession.get();
        if (s == null) {
            throw new TorravioException("HB002", "NO EXISTE UNA SESION AUXILIAR ABIERTA PARA EL THREAD ACTUAL");
        }
        if (!s.isOpen()) {
            try {
                threadAuxiliarSession.set(null);
                s = HbSessionAuxiliar.getInstance().openSession();
                threadAuxiliarSession.set(s);
            } catch (Exception e) {
                throw new TorravioException("HB002", "NO EXISTE UNA SESION AUXILIAR ABIERTA PARA EL THREAD ACTUAL", e);
            }
        }
        return s;
    }

    /**
     * With projections, a criteria query filters on pk and maps each named property back onto a
     * new pType instance under its own alias, so properties that are not named stay unset.
     * versioncontrol is refused with HB009. With no names given, this is a plain get.
     */
    public static <T> T getBean(Class<T> pType, Serializable pPk, String... proyecciones) {

        if (proyecciones.length > 0) {
            Criteria criteria = Helper.getSession().createCriteria(pType).add(Restrictions.eq("pk", pPk));
            ProjectionList projectionList = Projections.projectionList();
            for (String proyeccion : proyecciones) {
                if ("versioncontrol".equalsIgnoreCase(proyeccion)) {
                    throw new TorravioException("HB009", "NO SE PUEDE CONSULTAR VERSIONCONTROL");
                }
                projectionList.add(Projections.property(proyeccion), proyeccion);
            }
            criteria.setProjection(projectionList).setResultTransformer(Transformers.aliasToBean(pType));
            return (T) criteria.uniqueResult();
        } else {
            return (T) Helper.getSession().get(pType, pPk);
        }
    }

    public static <T> T getBean(Class<T> pType, Serializable pPk) {
        return (T) Helper.getSession().get(pType, pPk);
    }

    /**
     * Loads with the given lock mode, for example to hold a row lock until the transaction ends.
     */
    public static <T> T getBean(Class<T> pType, Serializable pPk, LockMode pLockMode) {
        return (T) Helper.getSession().get(pType, pPk, new LockOptions(pLockMode));
    }


    public static Object getContext() {

        return context.get();
    }


    /**
     * A bound but closed session is replaced by a fresh one from HbSession, and the trace flag is
     * reset so session info is pushed again. The bound transaction is not reset.
     */
    public static Session getSession() {

        LOGGER.debug("Obteniendo sesión, llamado desde " + CallerFinder.getCallerName());
        Session s = threadSession.get();
        if (s == null) {
            throw new TorravioException("HB002", "NO EXISTE UNA SESION ABIERTA PARA EL THREAD ACTUAL");
        }
        if (!s.isOpen()) {
            threadSession.set(null);
            threadTraced.set(null);
            s = HbSession.getInstance().openSession();
            threadSession.set(s);
        }
        return s;
    }


    /**
     * The cast requires a session implemented by Hibernate's SessionImpl. The connection returned
     * is the one the session itself uses.
     */
    public static Connection getConnection(Session pSession) {
        LOGGER.debug("Obteniendo conexión mediante una sesión, llamado desde " + CallerFinder.getCallerName());
        return ((SessionImpl) pSession).connection();
    }


    public static Connection getConnection() {

        LOGGER.debug("Obteniendo conexión, llamado desde " + CallerFinder.getCallerName());
        return ((SessionImpl) getSession()).connection();
    }


    /**
     * Reports only on the transaction bound by beginTransaction and returns false when none is
     * bound. Unlike isTransactionActive, it never consults the session's own transaction.
     */
    public static boolean isCommitted() {

        boolean isCommitted = false;
        Transaction tx = threadTransaction.get();
        if (tx != null) {
            isCommitted = tx.wasCommitted();
        }
        return isCommitted;
    }


    public static boolean isRolledBack() {

        boolean isRolledBack = false;
        Transaction tx = threadTransaction.get();
        if (tx != null) {
            isRolledBack = tx.wasRolledBack();
        }
        return isRolledBack;
    }


    /**
     * Unlike isCommitted, it falls back to the session's transaction, so it throws HB002 when no
     * session is bound.
     */
    public static boolean isTransactionActive() {

        Transaction tx = threadTransaction.get();
        if (tx == null) {
            tx = getSession().getTransaction();
        }
        return (tx != null && (tx.isActive() || tx.isParticipating()));
    }

    /**
     * Any failure, including HB002 when no session is bound, yields false instead of an exception.
     */
    public static boolean isSessionOpened() {

        boolean isSessionOpened;
        try {
            isSessionOpened = getSession().isOpen() && getSession().isConnected();
        } catch (Exception e) {
            isSessionOpened = false;
        }
        return isSessionOpened;
    }

    private static TransportBean manageHistory(TransportBean pBean) throws Exception {

        return manageHistory(pBean, null);
    }

    /**
     * Returns null when the new state equals the stored one, so callers skip the write. It returns
     * pBean itself for beans that are not versioned, and otherwise a clone to be written as the
     * current row. For a versioned bean, the stored row is reloaded by the same key unless given,
     * then evicted, re-keyed with fhasta equal to the database time t, and inserted as history.
     * The new version gets fdesde equal to t. Example: a current row with fhasta at the default
     * and fdesde T0, updated at T1, yields a history row with fhasta T1, and the current row takes
     * fdesde T1.
     */
    private static TransportBean manageHistory(TransportBean pBean, AbstractExpire old) throws Exception {

        Session s = getSession();
        Object id = BeanManager.getBeanAttributeValue(pBean, "pk");
        if ((id instanceof ManejaHistory) && (pBean instanceof AbstractExpire)) {
            s.evict(pBean);
            TransportBean bean = (TransportBean) pBean.cloneMe();
            AbstractExpire cad = (AbstractExpire) pBean.cloneMe();
            if (s.contains(cad)) {
                s.evict(cad);
            }

            if (old == null) {
                old = (AbstractExpire) s.get(pBean.getClass(), (Serializable) ((AbstractExpire) pBean).getId());
            }
            if (old != null) {
                s.evict(old);
            }
            Timestamp t = ApplicationDates.getDBTimestamp();

            BeanManager.setBeanAttributeValue(bean, FDESDE, t);
            if (old == null) {
                BeanManager.setBeanAttributeValue(bean, FHASTA, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            } else {
                if (BeanManager.compareObject(bean, old)) {
                    return null;
                }
                ManejaHistory pk = (ManejaHistory) old.getId();
                pk.setFhasta(t);
                try {
                    BeanManager.setBeanAttributeValue(pk, "fparticion", FormatDates.formatFPartition(t));
                } catch (Exception e) {
                }
                // If the session already holds an object with the changed key, the save is retried
                // with a fresh database timestamp, which gives the history row a different key.
                try {
                    saveHistory(old);
                } catch (NonUniqueObjectException e) {
                    t = ApplicationDates.getDBTimestamp();
                    pk = (ManejaHistory) old.getId();
                    pk.setFhasta(t);
                    saveHistory(old);
                }
            }
            return bean;
        }
        return pBean;
    }

    /**
     * Both branches insert the row. persist is chosen when a context object is bound.
     */
    private static void saveHistory(AbstractExpire transport) throws Exception {

        Session s = getSession();
        Object ctx = getContext();
        if (ctx == null) {
            s.save(transport);
        } else {
            s.persist(transport);
        }
    }

    /**
     * Makes sure the companion id row exists before the bean is written, and inserts it only when
     * the lookup finds nothing. Here a missing id class propagates as ClassNotFoundException,
     * unlike in hasChildRecords.
     */
    private static void manageIdTables(TransportBean pBean) throws Exception {
        LOGGER.debug(pBean.getClass());
        if (pBean instanceof AbstractId) {
            Class<?> idClass = Class.forName(pBean.getClass().getName() + "id");
            TransportBean tb = (TransportBean) idClass.newInstance();
            Object id = tb.createInstance();
            List<String> pkFields = HbSession.getInstance().getFieldsPrimaryKey(idClass);
            if (pkFields.size() == 1) {
                BeanManager.setBeanAttributeValue(id, "pk", BeanManager.getBeanAttributeValue(pBean,
                        "pk." + pkFields.get(0).toLowerCase()));
            } else {
                for (String pkField : pkFields) {
                    pkField = pkField.toLowerCase();
                    BeanManager.setBeanAttributeValue(id, "pk." + pkField, BeanManager.getBeanAttributeValue(pBean,
                            "pk." + pkField));
                }
            }
            Session s = getSession();
            Object storedId = s.get(idClass, (Serializable) (BeanManager.getBeanAttributeValue(id, "pk")));
            if (storedId == null) {
                Object ctx = getContext();
                if (ctx == null) {
                    s.save(id);
                } else {
                    s.persist(id);
                }
            }
        }
    }

    /**
     * The value is narrowed with intValue, so a value above Integer.MAX_VALUE wraps around.
     * nextLongValue avoids the narrowing.
     */
    public static Integer nextValue(String pSecuence) throws Exception {

        return nextValue(pSecuence, null).intValue();
    }

    public static Long nextLongValue(String pSecuence) throws Exception {

        return nextValue(pSecuence, null);
    }

    /**
     * The dialect comes from HbSession, not from the given session. SQL that contains "nextval"
     * but no '.' is replaced with a DB2-style "select nextval for <name> from sysibm.sysdummy1".
     * When no row comes back, the result is 0.
     */
    private static Long nextValue(String pSecuence, Session pSession) throws Exception {

        HbSession hb = HbSession.getInstance();
        Dialect dialect = hb.getDialect();
        if (dialect instanceof SQLServerDialect) {
            return sqlServerSequence(pSecuence);
        }
        String sSql = dialect.getSequenceNextValString(pSecuence);
        if ((sSql.indexOf("nextval") > -1) && sSql.indexOf('.') < 0) {
            sSql = "select nextval for " + pSecuence + " from sysibm.sysdummy1";
        }
        Session session = (pSession != null) ? pSession : getSession();
        // The statement runs on the session's own JDBC connection, so it shares that connection's
        // transaction.
        PreparedStatement statement = getConnection(session).prepareStatement(sSql);
        long val = 0;
        ResultSet rst = null;
        try {
            rst = statement.executeQuery();
            if (rst.next()) {
                val = rst.getLong(1);
            }
        } finally {
            if (rst != null) {
                rst.close();
            }
            statement.close();
        }
        return Long.valueOf(val);
    }

    /**
     * Uses its own session and transaction. The UPGRADE lock makes concurrent callers of the same
     * sequence wait until this commit. The commit is independent of the caller's transaction, so a
     * consumed number is not returned if the caller later rolls back.
     */
    private static Long sqlServerSequence(String pSequence) throws Exception {
        Session s = HbSession.getInstance().openSession();
        try {
            Transaction trn = s.beginTransaction();
            Tsequencebase sequence = (Tsequencebase) (s.get(Tsequencebase.class, pSequence, LockOptions.UPGRADE));
            if (sequence == null) {
                throw new TorravioException("BDD", "LA SECUENCIA {0} NO EXISTE", new Object[]{pSequence});
            }
            Long value = sequence.getConsecutivo();
            // When the current value reaches numeromaximo, a cyclic sequence (ciclica "1") restarts
            // at numeroinicial and a non-cyclic one throws. The value returned is the value before
            // the increment. Example: consecutivo 5 with incremento 1 returns 5 and stores 6.
            if (sequence.getNumeromaximo() != null && value >= sequence.getNumeromaximo()) {
                if ((sequence.getCiclica().compareTo("1") != 0)) {
                    throw new TorravioException("BDD", "LA SECUENCIA {0} HA ALCANZADO SU VALOR MAXIMO", new Object[]{
                                pSequence});
                }
                // Example of a cyclic sequence: with numeromaximo 10, consecutivo 10,
                // numeroinicial 1 and incremento 1, the call returns 1 and stores 2.
                value = sequence.getNumeroinicial();
            }
            sequence.setConsecutivo(Long.valueOf((value + sequence.getIncremento().intValue())));
            s.saveOrUpdate(sequence);
            trn.commit();
            LOGGER.debug("Commit ejecutado desde " + CallerFinder.getCallerName());
            return value;
        } finally {
            s.close();
        }
    }

    /**
     * Finds the version that ended when this one began by loading with pk.fhasta set to this
     * bean's fdesde. This matches manageHistory, which uses one timestamp both to close the old
     * version and to start the new one. Returns null for beans that are not versioned or on any
     * load failure.
     */
    public static TransportBean previousBean(TransportBean pBean) throws Exception {

        TransportBean cloneBean = (TransportBean) pBean.cloneMe();
        TransportBean previousBean = null;

        Object id = BeanManager.getBeanAttributeValue(cloneBean, "pk");
        if ((id instanceof ManejaHistory) && (cloneBean instanceof AbstractExpire)) {
            try {
                BeanManager
                        .setBeanAttributeValue(cloneBean, FHASTA, BeanManager.getBeanAttributeValue(cloneBean, FDESDE));
                Session s = getSession();
                previousBean = (TransportBean) s.get(cloneBean.getClass(), (Serializable) id);

            } catch (Exception e) {
                LOGGER.debug("Errores al obtener el registro anterior de un bean", e);
            }
        }
        return previousBean;
    }

    /**
     * Mirrors commitTransaction: HB003 when there is no transaction or it is already finished, a
     * clear on success, and the transaction unbound only when everything succeeds.
     */
    public static void rollbackTransaction() {

        Transaction tx = threadTransaction.get();
        if (tx == null) {
            tx = getSession().getTransaction();
        }
        boolean rollbackSuccessful = false;
        try {
            if (tx == null) {
                throw new TorravioException("HB003", "NO EXISTE UNA TRANSACCION INICIADA");
            } else if (tx.wasCommitted()) {
                throw new TorravioException("HB003", "TRANSACCION YA APLICADA");
            } else if (tx.wasRolledBack()) {
                throw new TorravioException("HB003", "TRANSACCION YA APLICADO ROLLBACK");
            } else if (tx.isActive() || tx.isParticipating()) {
                tx.rollback();
            }
            getSession().clear();
            rollbackSuccessful = true;
            LOGGER.debug("Rollback ejecutado desde " + CallerFinder.getCallerName());
        } finally {
            if (rollbackSuccessful) {
                threadTransaction.set(null);
            }
        }
    }

    /**
     * For versioned beans, fdesde is set to the database time and fhasta to the default expiry
     * before the insert. The company is then filled in and the id row ensured, in that order,
     * before save or persist by entity name.
     */
    public static void save(String pClassName, TransportBean pBean) throws Exception {

        Session s = getSession();

        Object id = BeanManager.getBeanAttributeValue(pBean, "pk");
        if ((id instanceof ManejaHistory) && (pBean instanceof AbstractExpire)) {
            s.evict(pBean);
            Timestamp t = ApplicationDates.getDBTimestamp();

            BeanManager.setBeanAttributeValue(pBean, FDESDE, t);
            t = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
            BeanManager.setBeanAttributeValue(pBean, FHASTA, t);
        }
        completeCompany(pBean);
        manageIdTables(pBean);

        Object ctx = getContext();
        if (ctx == null) {
            s.save(pClassName, pBean);
        } else {
            s.persist(pClassName, pBean);
        }
        LOGGER.debug("Save ejecutado desde " + CallerFinder.getCallerName() + " " + pClassName + " " + pBean);
    }

    /**
     * Same stamping, company and id-row steps as the named variant, but this one always calls save
     * and ignores the context object.
     */
    public static void save(TransportBean pBean) throws Exception {

        Session s = getSession();
        Object id = BeanManager.getBeanAttributeValue(pBean, "pk");
        if ((id instanceof ManejaHistory) && (pBean instanceof AbstractExpire)) {
            s.evict(pBean);
            Timestamp t = ApplicationDates.getDBTimestamp();
            BeanManager.setBeanAttributeValue(pBean, FDESDE, t);
            t = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
            BeanManager.setBeanAttributeValue(pBean, FHASTA, t);
        }
        completeCompany(pBean);
        manageIdTables(pBean);
        s.save(pBean);
        LOGGER.debug("Save ejecutado desde " + CallerFinder.getCallerName() + " " + pBean.getClass().getName() + " "
                + pBean);
    }

    /**
     * Writes nothing at all when manageHistory reports no change. Otherwise the company and id-row
     * steps run on the caller's bean, and the bean returned by manageHistory is written.
     */
    public static void saveOrUpdate(String pClassName, TransportBean pBean) throws Exception {

        Session s = getSession();
        TransportBean bean = manageHistory(pBean);
        if (bean != null) {
            completeCompany(pBean);
            manageIdTables(pBean);
            Object ctx = getContext();
            if (ctx == null) {
                s.saveOrUpdate(pClassName, bean);
            } else {
                s.persist(pClassName, bean);
            }
            LOGGER.debug("SaveOrUpdate  ejecutado desde " + CallerFinder.getCallerName() + " " + pClassName + " "
                    + pBean);
        }
    }

    /**
     * Same flow as the named variant, with the entity resolved from the bean's class.
     */
    public static void saveOrUpdate(TransportBean pBean) throws Exception {

        Session s = getSession();
        TransportBean bean = manageHistory(pBean);
        if (bean != null) {
            completeCompany(pBean);
            manageIdTables(pBean);
            Object ctx = getContext();
            if (ctx == null) {
                s.saveOrUpdate(bean);
            } else {
                s.persist(bean);
            }
            LOGGER.debug("SaveOrUpdate  ejecutado desde " + CallerFinder.getCallerName() + " "
                    + pBean.getClass().getName() + " " + pBean);
        }
    }

    /**
     * If the current session is closed, or the same session is passed, the argument is bound.
     * Unlike setSession, this does not touch the HbSession statistics.
     */
    public static void setAuxiliarSession(Session session) {
        Session currentAuxSession = threadAuxiliarSession.get();
        // The first open session bound to a thread wins. A different session passed in is closed,
        // so callers must not use it afterwards.
        if ((currentAuxSession != null) && currentAuxSession != session && currentAuxSession.isOpen()) {
            LOGGER.warn("Usando sesión auxiliar actual, cerrando la nueva sesión auxiliar");
            session.close();
            threadAuxiliarSession.set(currentAuxSession);
        } else {
        	threadAuxiliarSession.set(session);
        }
    }

    /**
     * A non-null context switches most write methods to persist. Pass null to restore save and
     * update.
     */
    public static void setContext(Object pCtx) {
        context.set(pCtx);
    }

    /**
     * The first open session on the thread wins. A different session passed in is closed and
     * counted as closed in the HbSession statistics. The trace flag is left as it is.
     */
    public static void setSession(Session session) {
	    Session currentSession = threadSession.get();
        if ((currentSession != null) && currentSession != session && currentSession.isOpen()) {
            LOGGER.warn("Usando sesión actual, cerrando la nueva sesión, llamado desde " + CallerFinder.getCallerName());
            session.close();
            HbSession.getInstance().updateStatsValue(HbSession.CLOSED);
        	threadSession.set(currentSession);
        } else {
            threadSession.set(session);
        }
    }

    /**
     * Delegates with no preloaded previous row, so manageHistory loads it from the database.
     */
    public static void update(String pClassName, TransportBean pBean) throws Exception {

        update(pClassName, pBean, null);

    }

    /**
     * Passing old lets the caller supply the previous version so it is not reloaded. Unlike save,
     * no company fill-in or id-row insert happens here.
     */
    public static void update(String pClassName, TransportBean pBean, AbstractExpire old) throws Exception {

        Session s = getSession();
        TransportBean bean = manageHistory(pBean, old);
        if (bean != null) {
            Object ctx = getContext();
            if (ctx == null) {
                s.update(pClassName, bean);
            } else {
                s.persist(pClassName, bean);
            }
            LOGGER.debug("Update  ejecutado desde " + CallerFinder.getCallerName() + " " + pClassName + " " + pBean);
        }
    }

    /**
     * Skipped in developer mode and for any dialect whose class name does not start with "Oracle".
     * A null identifier defaults to a fixed label, and the other null arguments default to the
     * thread name. The three calls tag the database session for monitoring. A SQLException stops
     * the remaining calls and is only logged.
     */
    public static void setSessionInfo(Session session, String clientIdentifier, String clientInfo, String module,
            String action) {

        if (!developerMode) {
            SessionFactoryImpl imp = (SessionFactoryImpl) session.getSessionFactory();
            Dialect dialect = imp.getDialect();

            if (!dialect.getClass().getSimpleName().startsWith("Oracle")) {
                LOGGER.warn("No se pueden establecer parametros de sesion a una sesion diferente de oracle");
                return;
            }

            clientIdentifier = org.apache.commons.lang.StringUtils.defaultString(clientIdentifier, "Fitvank-V2.0");
            clientInfo = org.apache.commons.lang.StringUtils.defaultString(clientInfo, Thread.currentThread().getName());
            module = org.apache.commons.lang.StringUtils.defaultString(module, Thread.currentThread().getName());
            action = org.apache.commons.lang.StringUtils.defaultString(action, Thread.currentThread().getName());

            CallableStatement cs = null;
            try {
                Connection conn = ((SessionImpl) session).connection();
                cs = conn.prepareCall("{ call dbms_session.set_identifier(?) } ");
                cs.setString(1, clientIdentifier);
                cs.execute();
                cs.close();

                cs = conn.prepareCall("{ call dbms_application_info.set_client_info(?) } ");
                cs.setString(1, clientInfo);
                cs.execute();
                cs.close();

                cs = conn.prepareCall("{ call sys.dbms_application_info.set_module(?, ?) }");
                cs.setString(1, module);
                cs.setString(2, action);
                cs.execute();
                cs.close();
            } catch (SQLException e) {
                LOGGER.error("Problemas al agregar informacion de la sesion", e);
            } finally {
                try {
                    if (cs != null) {
                        cs.close();
                    }
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * When no session is bound, the HB002 exception is swallowed and nothing is tagged.
     */
    public static void setSessionInfo(String clientIdentifier, String clientInfo, String module, String action) {

        Session session=null;
        try{
        session =getSession();
        }catch(TorravioException e){
        }
        
        if(session != null){
        setSessionInfo(session, clientIdentifier, clientInfo, module, action);
        }

    }

    /**
     * clientInfo is used as both the client identifier and the client info.
     */
    public static void setSessionInfo(String clientInfo, String module, String action) {

        setSessionInfo(clientInfo, clientInfo, module, action);
    }

    /**
     * Uses a fixed label as the identifier and the thread name as client info.
     */
    public static void setSessionInfo(String module, String action) {

        setSessionInfo("Torravio-V2.0", Thread.currentThread().getName(), module, action);
    }

    public static void setSessionInfo(Detail detail) {

    	// Session info is set from a Detail once per thread session. Later calls become no-ops until
    	// the thread's session is closed or replaced, which clears threadTraced.
    	if(threadTraced.get()==null || !threadTraced.get().booleanValue()){	
    	if (detail != null) {
    		
    		// Maps the user to the identifier, the message id to client info, the IP address to
    		// the module, and subsystem plus transaction to the action.
    		setSessionInfo(detail.getUser(), detail.getMessageId(), detail.getIpaddress(), detail.getSubsystem()
                    .concat(detail.getTransaction()));
            
    		threadTraced.set(Boolean.TRUE);
    	} else {
        // A null Detail tags the session with thread-name values but leaves the trace flag unset,
        // so a later call with a Detail still applies.
        setSessionInfo("Torravio-V2.0", Thread.currentThread().getName(), Thread.currentThread().getName(), Thread
                    .currentThread().getName());
    	}
    }
    }

    /**
     * Reads the Detail of the current request and applies it at most once per thread session.
     */
    public static void setSessionInfo() {
        Detail detail = RequestData.getDetail();
        setSessionInfo(detail);
    }

    public static void update(TransportBean pBean) throws Exception {

        update(pBean, null);
    }

    /**
     * Same history handling as the named variant. The entity is resolved from the bean's class,
     * and update or persist is chosen by the context object.
     */
    public static void update(TransportBean pBean, AbstractExpire old) throws Exception {

        Session s = getSession();
        TransportBean bean = manageHistory(pBean, old);
        if (bean != null) {
            Object ctx = getContext();
            if (ctx == null) {
                s.update(bean);
            } else {
                s.persist(bean);
            }
            LOGGER.debug("Update  ejecudado desde " + CallerFinder.getCallerName() + " " + pBean.getClass().getName()
                    + " " + pBean);
        }
    }
}
