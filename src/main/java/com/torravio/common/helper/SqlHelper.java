/*
 * Runs read-only lookups for accounting dates, report dates, categories, currencies, balance
 * groups and transactions, building each query with UtilHB except the next-accounting-date lookup,
 * which runs native SQL through Helper. Every query that takes v_timestamp binds it to
 * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so it matches only rows whose fhasta carries that
 * value. Callers share one instance from getInstance, and that instance holds three
 * ConcurrentHashMap caches for currencies, transaction ids and balance groups; entries are added
 * on lookup and never removed. Some methods throw TorravioException when nothing is found, while
 * others return null.
 */
package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.hb.persistence.fin.Tcategories;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.Tnotdateaccounting;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.Transactionid;

import java.sql.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SQLQuery;

/**
 * Helper para la ejecucion de consultas basicas
 *
 * Funcionalidades:
 *
 *<li>
 *<b>getAccountingdate :</b> Retorna la fecha contable vigente</li>
 *
 *<li>
 *<b>getNextTrueAccountingDate :</b> Retorna la siguiente fecha contable verdadera</li>
 *
 *<li>
 *<b>getPreviousAccountingdate :</b> Retorna la fecha contable anterior a la fecha especificada</li>
 *
 * <li>
 *<b>getTcategories :</b> Retora la categor&iacute;a especificada</li>
 *
 * <li>
 *<b>getTransaction :</b> Retorna la transac&iacute;as especificada</li>
 *
 * <li>
 *<b>getTransactionid :</b> Retora la transacci&oacute;n sin validar vigencias</li>
 *
 * <li>
 *<b>getTcurrencyid :</b> Retoa la moneda especificada</li>
 *
 */
public class SqlHelper {

    /**
     * Named parameter for the company id, shared by the accounting-date and report-date queries.
     */
    private static final String CIA = "cia";

    /**
     * Named parameter that every validity-filtered query binds to DEFAULT_EXPIRY_TIMESTAMP so it
     * matches fhasta.
     */
    private static final String V_TIMESTAMP = "v_timestamp";

    /**
     * Created eagerly when the class loads, so all callers share its caches.
     */
    private static final SqlHelper INSTANCE = new SqlHelper();

    /**
     * Joins subsystem, transaction and version into the transaction-id cache key; for example "A",
     * "B", "1" gives "A^B^1".
     */
    private static String separator = "^";
    /**
     * Matches the full key of a transaction, including language and version, and only the row
     * whose fhasta equals the bound timestamp.
     */
    private static final String HQL_TRANSACTION =
            "select  tran from com.torravio.hb.persistence.trans.Transaction  tran  "
                    + "where tran.pk.cidioma = :language  and tran.pk.csubsistema = :subsystem  and tran.pk.ctransaccion = :transaction  "
                    + "and tran.pk.versiontransaccion = :version  and tran.pk.fhasta = :v_timestamp ";

    /**
     * Looks up one category by category, balance group, company and language among rows with the
     * bound fhasta.
     */
    private static final String HQL_CATEGORY =
            " from com.torravio.hb.persistence.fin.Tcategories  cat  "
                    + "where cat.pk.categoria = :category  and cat.pk.cgrupobalance = :balancegroup  and cat.pk.cpersona_compania = :company  "
                    + "and cat.pk.cidioma = :language  and cat.pk.fhasta = :v_timestamp ";

    /**
     * Finds the accounting-date row for one company and branch; the branch parameter is bound
     * under the literal name "branch".
     */
    private static final String HQL_ACCOUNTING_DATE =
            "from com.torravio.hb.persistence.loc.Taccountingdatebranch fcont   "
                    + "where fcont.pk.cpersona_compania = :cia  and fcont.pk.csucursal = :branch  and fcont.pk.fhasta = :v_timestamp ";

    /**
     * Takes the largest accounting date strictly before the reference date; max over no rows
     * yields null, which the caller turns into an exception.
     */
    private static final String HQL_PREVIOUS_ACCOUNTING_DATE =
            " select max(fcont.fcontable) from com.torravio.hb.persistence.loc.Tdateaccounting fcont   "
                    + "where fcont.pk.cpersona_compania = :cia  and fcont.pk.csucursal = :branch  and fcont.pk.fhasta = :v_timestamp  "
                    + "and fcont.fcontable < :accountingdate";

    /**
     * The inner query lists the branch's accounting dates after the reference date in ascending
     * order, rownum keeps the first :days of them, and max returns the last one kept. With later
     * dates 2, 3 and 5 and :days = 2, the rows kept are 2 and 3, so the result is 3. If fewer
     * dates exist, the latest available one is returned.
     */
    private static final String SQL_NEXT_VALIDATE_ACCOUNTING_DATE =
            "select max(fcontable) from (select fcontable from tfechascontables where csucursal =:branch and cpersona_compania =:cia " +
                    "and fcontable > :accountingdate and fhasta =:v_timestamp order by fcontable asc) where rownum <= :days";

    /**
     * Looks up a currency by its primary key alone, without a validity filter.
     */
    private static final String HQL_CURRENCY =
            " from com.torravio.hb.persistence.gene.Tcurrencyid c  "
                    + "where c.pk = :currecy ";

    /**
     * Selects the report-date row whose real-date range, bounds included, contains the given
     * accounting date.
     */
    private static final String HQL_REPORT_DATE = "from com.torravio.hb.persistence.loc.Tnotdateaccounting frep   where frep.pk.cpersona_compania = :cia and frep.pk.fhasta = :v_timestamp  and :accountingDate between frep.pk.frealdesde and frep.pk.frealhasta";

    /**
     * Returns only the frealhasta of the report-date row whose fbalance equals the given date.
     */
    private static final String HQL_REPORT_DATE_HASTA = "select frep.pk.frealhasta  from com.torravio.hb.persistence.loc.Tnotdateaccounting frep  where frep.pk.cpersona_compania = :cia and frep.pk.fhasta = :v_timestamp  and frep.fbalance = :accountingDate";

    /**
     * Lista de las monedas que ya han sido buscadas
     */
    private Map<String, Tcurrencyid> mTcurrencyid = new ConcurrentHashMap<String, Tcurrencyid>();

    /**
     * Cache of transaction ids keyed by the separator-joined triple; only rows whose usacache is
     * "1" are stored.
     */
    private Map<String, Transactionid> mTransactionid = new ConcurrentHashMap<String, Transactionid>();

    /**
     * Has no fhasta condition, so the transaction id is found whatever its validity.
     */
    private static final String HQL_TRANSACTIONID =
            "select  tran from com.torravio.hb.persistence.trans.Transactionid  tran  "
                    + "where tran.pk.csubsistema = :subsystem  and tran.pk.ctransaccion = :transaction  "
                    + "and tran.pk.versiontransaccion = :version ";

    /**
     * Retorna la instancia del helper
     * @return instancia del helper
     */
    public static SqlHelper getInstance() {
        // Returns the shared instance, so every caller uses the same caches.
        return INSTANCE;
    }

    /**
     * Retorna la fecha contable vigente para la careacteristicas especiicadas,
     * si no se encuentra la fecha contable lanza una excepcion
     * @param pCompany Compa&ntildeia
     * @param pBranch Sucursal
     * @return Fecha contable
     * @throws Exception
     */
    public Taccountingdatebranch getAccountingdate(Integer pCompany,
            Integer pBranch) throws Exception {
        UtilHB utilHB;
        Taccountingdatebranch accountingdate = null;
        // The sentence is given to the constructor, so parameters can be bound right away.
        utilHB = new UtilHB(SqlHelper.HQL_ACCOUNTING_DATE);
        utilHB.setInteger(SqlHelper.CIA, pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setTimestamp(SqlHelper.V_TIMESTAMP,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        accountingdate = (Taccountingdatebranch) utilHB.getObject();
        // If no row exists for the branch, it logs at debug level and throws FIN000 with the
        // branch in the message, so callers never get null.
        if (accountingdate == null) {
            TorravioLogger.getLogger().debug(
                    "FECHA CONTABLE NO DEFINIDA PARA LA SUCURSAL " + pBranch);
            throw new TorravioException("FIN000",
                    "FECHA CONTABLE NO DEFINIDA PARA LA SUCURSAL {0}",
                    new Object[] { pBranch });
        }
        return accountingdate;
    }
    
    /**
     * Returns null when no range covers the date, because no exception is raised here.
     */
    public Tnotdateaccounting getTnotdateaccounting(Integer pCompany, final Date accountingDate){
        UtilHB hql = new UtilHB(SqlHelper.HQL_REPORT_DATE);
        hql.setInteger(SqlHelper.CIA, pCompany);
        hql.setDate("accountingDate", accountingDate);
        hql.setTimestamp(SqlHelper.V_TIMESTAMP,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        hql.setReadonly(true);

        // The result is cast straight to Tnotdateaccounting; an empty result gives null.
        return (Tnotdateaccounting) hql.getObject();
    }
    
    /**
     * Returns the end of the real-date period for the balance date, or null when no row has that
     * fbalance.
     */
    public Date getReportDate(Integer pCompany, final Date accountingDate){
        UtilHB hql = new UtilHB(SqlHelper.HQL_REPORT_DATE_HASTA);
        hql.setInteger(SqlHelper.CIA, pCompany);
        hql.setDate("accountingDate", accountingDate);
        hql.setTimestamp(SqlHelper.V_TIMESTAMP,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        hql.setReadonly(true);

        return (Date) hql.getObject();
    }

    /**
     * Retorna la siguiente fecha contable frente a la fecha especificada
     * @param pCompany compa&niacute;a
     * @param pBranch sucursal
     * @param pAccountingdate fecha de referencia para la bsuqueda
     * @param pDay
     * @throws Exception
     */
    public Date getNextTrueAccountingDate(Integer pCompany, Integer pBranch,
            Date pAccountingdate, Long pDay) throws Exception {
        Date accountingdate;
        SQLQuery sql;

        // Uses a native SQL query rather than UtilHB, because the statement relies on the rownum
        // paging of the tfechascontables table.
        sql = Helper
                .createSQLQuery(SqlHelper.SQL_NEXT_VALIDATE_ACCOUNTING_DATE);
        sql.setInteger(SqlHelper.CIA, pCompany);
        sql.setInteger("branch", pBranch);
        sql.setTimestamp(SqlHelper.V_TIMESTAMP,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setDate("accountingdate", pAccountingdate);
        // The limit is pDay + 1, so pDay = 0 returns the first later date and pDay = 1 the second.
        // A null pDay fails on unboxing.
        sql.setLong("days", pDay + 1);
        // BeanManager.convertObject turns the raw value from the driver into java.sql.Date; max
        // over no rows gives null.
        accountingdate = BeanManager.convertObject(sql.uniqueResult(),
                Date.class);
        // Null means no later accounting date exists for the branch, and the exception message
        // carries both the branch and the reference date.
        if (accountingdate == null) {
            throw new TorravioException("FIN000",
                    "FECHA CONTABLE PROXIMA NO DEFINIDA PARA LA SUCURSAL {0} FCONTABLE {1}",
                    new Object[] { pBranch, pAccountingdate });
        }
        return accountingdate;
    }

    /**
     * Retorna la fecha contable anterior a la fecha especificada
     * @param pCompany compa&niacute;a
     * @param pBranch sucursal
     * @param pAccountingdate fecha de referencia para la bsuqueda
     */
    public Date getPreviousAccountingdate(Integer pCompany, Integer pBranch,
            Date pAccountingdate) {
        UtilHB utilHB;
        Date accountingdate;

        // The reference date is exclusive, so a date equal to pAccountingdate is never returned.
        utilHB = new UtilHB(SqlHelper.HQL_PREVIOUS_ACCOUNTING_DATE);
        utilHB.setInteger(SqlHelper.CIA, pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setDate("accountingdate", pAccountingdate);
        utilHB.setTimestamp(SqlHelper.V_TIMESTAMP,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        accountingdate = (Date) utilHB.getObject();
        // Null means the branch has no earlier accounting date; it is reported as FIN000 with the
        // branch and the reference date.
        if (accountingdate == null) {
            throw new TorravioException("FIN000",
                    "FECHA CONTABLE ANTERIOR NO DEFINIDA PARA LA SUCURSAL {0} FCONTABLE {1}",
                    new Object[] { pBranch, pAccountingdate });
        }
        return accountingdate;
    }

    /**
     * Retora la categor&iacute;a especificada por los par&aacute;metros
     * @param pCategory
     * @param pBalancegroup
     * @param pCompany
     * @param pLanguage
     * @throws Exception
     */
    public Tcategories getTcategories(String pCategory, String pBalancegroup,
            Integer pCompany, String pLanguage) throws Exception {
        // Unlike the date lookups, a missing category returns null instead of throwing.
        UtilHB utilHB = new UtilHB(SqlHelper.HQL_CATEGORY);
        utilHB.setString("category", pCategory);
        utilHB.setString("balancegroup", pBalancegroup);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("language", pLanguage);
        utilHB.setTimestamp(SqlHelper.V_TIMESTAMP,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return (Tcategories) utilHB.getObject();
    }

    /**
     * Retoa la moneda especificada
     * @param pCurrency
     * @throws Exception
     */
    public Tcurrencyid getTcurrencyid(String pCurrency) throws Exception {
        // Created before the cache check; its sentence is set only on a cache miss.
        UtilHB utilHB = new UtilHB();
        Tcurrencyid tcurrencyid = null;

        // The cache map is created with the instance and is safe for concurrent reads; the put
        // below is synchronized.
        tcurrencyid = mTcurrencyid.get(pCurrency);
        // On a miss it queries the table. An unknown currency throws GEN023 and is not cached, so
        // repeated misses query again.
        if (tcurrencyid == null) {
            utilHB.setSentence(SqlHelper.HQL_CURRENCY);
            utilHB.setString("currecy", pCurrency);
            utilHB.setReadonly(true);
            tcurrencyid = (Tcurrencyid) utilHB.getObject();
            if (tcurrencyid == null) {
                throw new TorravioException("GEN023",
                        "MONEDA {0} NO DEFINIDA EN TMONEDASID",
                        new Object[] { pCurrency });
            }
            // Inside the lock, containsKey keeps the first instance stored when two threads miss
            // at once; the other thread still returns the instance it loaded.
            synchronized (mTcurrencyid) {
                if (!mTcurrencyid.containsKey(pCurrency)) {
                    mTcurrencyid.put(pCurrency, tcurrencyid);
                }
            }
        }
        return tcurrencyid;
    }

    /**
     * Retorna transaccion especificada
     * 
     * @param pSubsystem 
     * @param pTransaction 
     * @param pVersion 
     * @param pLanguage 
     * @return
     * @throws Exception 
     */
    public Transaction getTransaction(String pSubsystem,
            String pTransaction, String pVersion, String pLanguage)
            throws Exception {
        // Returns null when no transaction row with the bound fhasta matches all four values.
        UtilHB utilHB = new UtilHB(SqlHelper.HQL_TRANSACTION);
        utilHB.setString("language", pLanguage);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setTimestamp(SqlHelper.V_TIMESTAMP,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return (Transaction) utilHB.getObject();
    }

    /**
     * Busca una transacci&oacute;n son validar la vigencia de la misma
     * @param pSubsystem
     * @param pTransaction
     * @param pVersion
     * @throws Exception
     */
    public Transactionid getTransactionid(String pSubsystem,
            String pTransaction, String pVersion) throws Exception {
        UtilHB utilHB = new UtilHB();
        Transactionid transactionid = null;
        // The key uses the same three values the query binds, so a cache hit matches what the
        // query would return.
        String key = pSubsystem + SqlHelper.separator + pTransaction
                + SqlHelper.separator + pVersion;

        transactionid = mTransactionid.get(key);
        // Null results are never cached, so unknown transactions are queried on every call.
        if (transactionid == null) {
            utilHB.setSentence(HQL_TRANSACTIONID);
            utilHB.setString("subsystem", pSubsystem);
            utilHB.setString("transaction", pTransaction);
            utilHB.setString("version", pVersion);
            utilHB.setReadonly(true);
            transactionid = (Transactionid) utilHB.getObject();
            // Only a usacache of exactly "1" puts the row in the cache; other rows are returned
            // but looked up again next time.
            if (transactionid != null && transactionid.getUsacache() != null
                    && transactionid.getUsacache().compareTo("1") == 0) {
                // The double check under the lock keeps the first cached instance when threads
                // race.
                synchronized (mTransactionid) {
                    if (!mTransactionid.containsKey(key)) {
                        mTransactionid.put(key, transactionid);
                    }
                }
            }
        }
        return transactionid;
    }
    
    /**
     * Cache of balance groups keyed by the balance-group code.
     */
    private Map<String, Tbalancegroupid> mbalancegroupid = new ConcurrentHashMap<String, Tbalancegroupid>();

    /**
     * Looks up a balance group by primary key only, with no validity filter.
     */
    private static final String HQL_BALANCE_GROUP =
        "from com.torravio.hb.persistence.fin.Tbalancegroupid bal  "
                + "where bal.pk = :balancegroup ";

    public Tbalancegroupid getBalancegroup(String pBalancegroup)
        throws Exception {
        // Created up front, but the sentence is set only when the cache has no entry.
        UtilHB utilHB = new UtilHB();
        Tbalancegroupid balgroup = null;
        // Same map as the currency cache. The map lives in the single shared INSTANCE, so cached
        // entries are never removed.
        balgroup = mbalancegroupid.get(pBalancegroup);
        // On a miss, an unknown group throws FIN004. A found group is cached only when usacache is
        // "1", so other groups hit the database every time.
        if (balgroup == null) {
            utilHB.setSentence(SqlHelper.HQL_BALANCE_GROUP);
            utilHB.setString("balancegroup", pBalancegroup);
            utilHB.setReadonly(true);
            balgroup = (Tbalancegroupid) utilHB.getObject();
            if (balgroup == null) {
                throw new TorravioException("FIN004",
                    "GRUPO DE BALANCE {0} NO DEFINIDO",
                    new Object[] { pBalancegroup });
            }
            if (balgroup != null && balgroup.getUsacache() != null
                    && balgroup.getUsacache().compareTo("1") == 0) {
                // Synchronizing on the map keeps the first instance cached when two threads load
                // the same group together.
                synchronized (mbalancegroupid) {
                    if (!mbalancegroupid.containsKey(pBalancegroup)) {
                        mbalancegroupid.put(pBalancegroup, balgroup);
                    }
                }
            }
        }
        // The value returned is either the cached instance or the one just loaded, and it is never
        // null.
        return balgroup;
    }

}
