/*
 * Covers three areas: Helper sequences, database dates and message ids; UtilHB HQL queries; and
 * FillTableFromQuery insert-select. The UtilHB tests build conditions with SQLUtil fragments and
 * use named parameters, paging, locks and failure codes. Each test opens its own session, and
 * tearDown closes it. Rows come from HelperHistoryTest.transaction, with a subsystem code of their
 * own for each test.
 */
package com.torravio.common;

import static com.torravio.common.ServiceTestSupport.expectCode;
import static org.junit.Assert.*;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.dialect.FITSQLServerDialect;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.SQLUtil;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FillTableFromQuery;
import com.torravio.hb.persistence.sec.Tsequencebase;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.hb.persistence.trans.Transactionid;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.ScrollableResults;
import org.junit.After;
import org.junit.Test;

/** J10 sequences, J11 queries, J12 database dates and message ids. */
public class QueriesDatesTest {

    @After
    public void tearDown() {
        Helper.closeSession();
    }

    /**
     * Saves one open Transaction per code, in a single transaction, with the description "T"
     * followed by the code.
     */
    private static void saveTransactions(String subsystem, String... codes) throws Exception {
        Helper.beginTransaction();
        for (String code : codes) {
            Transaction t = HelperHistoryTest.transaction(subsystem, "T" + code);
            t.getPk().setCtransaccion(code);
            Helper.save(t);
        }
        Helper.commitTransaction();
    }

    @Test
    public void sequenceDatesAndMessageIds() throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        long first = Helper.nextLongValue("SMENSAJE");
        // Both calls draw from the SMENSAJE sequence, so the second value is larger.
        assertTrue(Helper.nextValue("SMENSAJE") > first);

        Timestamp db = ApplicationDates.getDBTimestamp();
        assertTrue(Math.abs(db.getTime() - System.currentTimeMillis()) < 60000);
        // The first ten characters of Timestamp.toString are the yyyy-mm-dd form that
        // Date.toString prints.
        assertEquals(db.toString().substring(0, 10), ApplicationDates.getDBDate(Helper.getSession()).toString());
        assertEquals(Timestamp.valueOf("2999-12-31 00:00:00"), ApplicationDates.getDefaultExpiryTimestamp());

        String id = MessageIdGenerator.getInstance().generateId("I6");
        // The id is the prefix, four digits, one or more non-digits, then 17 digits.
        assertTrue(id, id.matches("I6\\d{4}\\D+\\d{17}"));
        String longId = MessageIdGenerator.getInstance().generateId("I6-PREFIJO-MUY-LARGO-");
        // A long prefix is cut so that the id is 30 characters and keeps the end of the prefix,
        // "LARGO-".
        assertEquals(30, longId.length());
        assertTrue(longId, longId.startsWith("LARGO-"));
        Helper.closeSession();
        // With the session closed, reading the database time fails with HB002.
        expectCode("HB002", ApplicationDates::getDBTimestamp);
    }

    @Test
    public void hqlQueries() throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        saveTransactions("I6Q", "0001", "0002", "0003");
        String from = "from " + Transaction.class.getName() + " t";
        SQLUtil sql = SQLUtil.getInstance();
        // The fragments select I6Q with codes 0001 to 0003 but not 0003. The descripcion fragment
        // with an empty value filters nothing, because both remaining rows are still returned.
        String where = sql.format(false, "t.pk.csubsistema", "'I6Q'", "=")
                + sql.in(true, "t.pk.ctransaccion", "'0001','0002','0003'")
                + sql.notIn(true, "t.pk.ctransaccion", "'0003'") + sql.format(true, "t.descripcion", "", "=");
        assertEquals(2, new UtilHB(from + where).getList().size());

        Tsequencebase seq = new Tsequencebase();
        seq.setPk("I6Q");
        seq.setConsecutivo(5L);
        seq.setIncremento(1);
        Helper.beginTransaction();
        Helper.save(seq);
        Helper.commitTransaction();
        Map<String, Object> params = new HashMap<>();
        params.put("seq", "I6Q");
        params.put("l", 5L);
        params.put("i", 1);
        params.put("s", "I6Q");
        params.put("ts", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        params.put("d", ApplicationDates.getDBDate());
        // The join with the saved Tsequencebase row and every bound value hold for all three rows.
        // fdesde, set at save time, is later than today's database date.
        UtilHB q = new UtilHB("select t " + from + ", " + Tsequencebase.class.getName() + " s where s.pk = :seq"
                + " and s.consecutivo = :l and s.incremento = :i and t.pk.csubsistema = :s"
                + " and t.pk.fhasta = :ts and t.fdesde > :d order by t.pk.ctransaccion");
        q.setParametersValue(params);
        assertEquals(3, q.getList().size());
        q.setReadonly(true);
        q.setCacheable(true);
        // Page 2 at one record per page begins at the second row, 0002.
        q.setPage(2);
        q.setRecordperpage(1);
        List<?> page = q.getResults();
        assertEquals("0002", ((Transaction) page.get(0)).getPk().getCtransaccion());
        assertEquals(2, page.size());

        UtilHB one = new UtilHB(from + " where t.pk.csubsistema = :s and t.pk.ctransaccion = :c and :n is null");
        one.setString("s", "I6Q");
        one.setString("c", "0001");
        // A null Integer is bound as SQL null, so ":n is null" is true.
        one.setInteger("n", null);
        assertEquals("T0001", ((Transaction) one.getObject()).getDescripcion());
        // The scroll runs the same query as a cursor and must be closed.
        ScrollableResults scroll = one.getScroll();
        assertTrue(scroll.next());
        scroll.close();

        Helper.beginTransaction();
        // The lock mode applies to alias t and is taken inside a transaction.
        UtilHB locked = new UtilHB(from + " where t.pk.csubsistema = 'I6Q'", LockMode.PESSIMISTIC_WRITE, "t");
        assertEquals(3, locked.getList().size());
        TransactionKey key = ((Transaction) one.getObject()).getPk();
        // getObjectByKey loads by key with the UPGRADE lock set for alias t.
        locked.setLockOptions(LockOptions.UPGRADE, "t");
        assertEquals("T0001", locked.getObjectByKey(Transaction.class, key).getDescripcion());
        Helper.commitTransaction();
        // SQL Server: with no where the rowlock hint goes after the table
        assertEquals("select a from t with (rowlock) ", new FITSQLServerDialect().transformSelectString("select a from t"));

        UtilHB none = new UtilHB(from + " where t.pk.csubsistema = :s");
        none.setString("s", "I6-NADA");
        // getList() fails with HB004 when nothing matches, while getList(false) returns an empty
        // list.
        expectCode("HB004", none::getList);
        assertTrue(none.getList(false).isEmpty());
        none.setSentence(from + " where t.pk.csubsistema = :s");
        // After setSentence, getList fails with HB006, the same code FillTableFromQuery gives
        // below when :source is never set.
        expectCode("HB006", none::getList);
        // A UtilHB built with no sentence fails with HB005.
        expectCode("HB005", new UtilHB()::getList);
        params.put("s", null);
        // A null value in the parameter map is refused with GEN025.
        expectCode("GEN025", () -> none.setParametersValue(params));
    }

    @Test
    public void insertSelectWithParameters() throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        saveTransactions("I6F", "0001", "0002");
        Helper.beginTransaction();
        // The column list names the target columns for the four selected values, so :target fills
        // csubsistema and :cache fills usacache.
        FillTableFromQuery fill = new FillTableFromQuery("TTRANSACCIONESID",
                "select :target, ctransaccion, versiontransaccion, :cache from TTRANSACCIONESID where csubsistema = :source",
                "csubsistema", "ctransaccion", "versiontransaccion", "usacache");
        fill.setString("target", "I6G");
        fill.setString("source", "I6F");
        fill.setString("cache", "1");
        // execute returns the number of rows inserted, one for each saved I6F transaction.
        assertEquals(2, fill.execute());
        Helper.commitTransaction();
        UtilHB copied = new UtilHB("from " + Transactionid.class.getName() + " t where t.pk.csubsistema = 'I6G'");
        assertEquals("1", ((Transactionid) copied.getList().get(0)).getUsacache());
        // With no column list the selected values go into the table's columns in order. Parameters
        // bound to null still insert, and ":d is null" keeps both rows.
        FillTableFromQuery nulls = new FillTableFromQuery("TTRANSACCIONES", " select cidioma, 'I6H', ctransaccion,"
                + " versiontransaccion, fhasta, :ts, :s from TTRANSACCIONES where csubsistema = 'I6F' and :d is null");
        nulls.setString("s", null);
        nulls.setTimestamp("ts", null);
        nulls.setDate("d", null);
        assertEquals(2, nulls.execute());

        // Here the column list is null and :source is never bound, and execute fails with HB006.
        FillTableFromQuery missing = new FillTableFromQuery("TTRANSACCIONESID",
                " select * from TTRANSACCIONESID where csubsistema = :source", (List<String>) null);
        assertEquals("HB006", assertThrows(TorravioException.class, missing::execute).getCode());
    }
}
