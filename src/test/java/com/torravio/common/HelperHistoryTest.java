/*
 * Checks how Helper writes the history bean Transaction, whose key includes fhasta. The current
 * version carries the default expiry timestamp, and a change closes the old version by giving it
 * another fhasta. Each test sets a freshly opened session into Helper, and tearDown closes it and
 * clears the RequestData detail. The tests cover versioning through save, update, saveOrUpdate and
 * expire, a refused expire while a Tschedulerole row names the transaction, and reads with a
 * projection, a lock and LOB values. Each test uses its own subsystem code, so their rows stay
 * apart.
 */
package com.torravio.common;

import static org.junit.Assert.*;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowinstancevariable;
import com.torravio.hb.persistence.gene.TflowinstancevariableKey;
import com.torravio.hb.persistence.safe.Tschedulerole;
import com.torravio.hb.persistence.safe.TscheduleroleKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.hb.persistence.trans.Transactionid;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.LockMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J9: writing the history bean Transaction (and its Transactionid) through Helper. */
public class HelperHistoryTest {

    /**
     * fhasta of the current version; a version with any other fhasta is closed.
     */
    private static final Timestamp OPEN = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;

    @Before
    public void setUp() {
        Helper.setSession(HbSession.getInstance().openSession());
    }

    @After
    public void tearDown() {
        Helper.closeSession();
        // Clears the Detail with company 61 that the schedule test sets, so later tests do not
        // inherit it.
        RequestData.setSession(null);
    }

    /**
     * Builds an open key with language ES, transaction 0001 and version 01, so only the subsystem
     * differs between callers; QueriesDatesTest reuses it and overrides ctransaccion.
     */
    static Transaction transaction(String subsystem, String description) {
        Transaction t = new Transaction();
        TransactionKey k = new TransactionKey();
        k.setCidioma("ES");
        k.setCsubsistema(subsystem);
        k.setCtransaccion("0001");
        k.setVersiontransaccion("01");
        k.setFhasta(OPEN);
        t.setPk(k);
        t.setDescripcion(description);
        return t;
    }

    /**
     * Orders by fhasta, so closed versions come first and the open one, at the far-off default
     * date, comes last. getList(false) returns an empty list when nothing matches, where getList()
     * fails with HB004.
     */
    private static List<?> versions(String subsystem) {
        UtilHB q = new UtilHB("from " + Transaction.class.getName()
                + " t where t.pk.csubsistema = :s order by t.pk.fhasta");
        q.setString("s", subsystem);
        return q.getList(false);
    }

    @Test
    public void saveUpdateAndExpireKeepHistory() throws Exception {
        Helper.beginTransaction();
        Helper.save(transaction("I6H", "Deposito"));
        Helper.commitTransaction();
        Transaction first = (Transaction) versions("I6H").get(0);
        assertEquals(OPEN, first.getPk().getFhasta());
        // fdesde is filled in by save, since transaction() never sets it.
        assertNotNull(first.getFdesde());
        // the companion Transactionid row (getList fails with HB004 when there is none)
        new UtilHB("from " + Transactionid.class.getName() + " i where i.pk.csubsistema = 'I6H'").getList();

        // unchanged: nothing is written
        Helper.beginTransaction();
        // An update that changes nothing leaves a single version.
        Helper.update(transaction("I6H", "Deposito"));
        Helper.commitTransaction();
        assertEquals(1, versions("I6H").size());

        Helper.beginTransaction();
        // A changed description closes the stored version and opens a new one, giving two rows.
        Helper.update(transaction("I6H", "Deposito en efectivo"));
        Helper.commitTransaction();
        List<?> v = versions("I6H");
        assertEquals(2, v.size());
        Transaction closed = (Transaction) v.get(0);
        Transaction current = (Transaction) v.get(1);
        assertEquals("Deposito", closed.getDescripcion());
        assertEquals("Deposito en efectivo", current.getDescripcion());
        assertEquals(OPEN, current.getPk().getFhasta());
        // The closed version ends exactly at the new version's fdesde, so there is no gap in the
        // history.
        assertEquals(current.getFdesde(), closed.getPk().getFhasta());
        // previousBean finds the version that was closed just before the current one.
        assertEquals("Deposito", ((Transaction) Helper.previousBean(current)).getDescripcion());

        Helper.beginTransaction();
        // On an existing key saveOrUpdate behaves as an update, adding a third version.
        Helper.saveOrUpdate(transaction("I6H", "Deposito en cheque"));
        Helper.commitTransaction();
        assertEquals(3, versions("I6H").size());

        Helper.beginTransaction();
        // getBean with the open key returns the current version. After expire there are still
        // three rows, but none is open, so the same lookup returns null.
        Helper.expire(Helper.getBean(Transaction.class, transaction("I6H", null).getPk()));
        Helper.commitTransaction();
        v = versions("I6H");
        assertEquals(3, v.size());
        assertFalse(OPEN.equals(((Transaction) v.get(2)).getPk().getFhasta()));
        assertNull(Helper.getBean(Transaction.class, transaction("I6H", null).getPk()));
    }

    @Test
    public void expireRefusedWhileScheduleNeedsTransaction() throws Exception {
        Helper.beginTransaction();
        Helper.saveOrUpdate(transaction("I6E", "Retiro"));
        Detail detail = new Detail();
        detail.setCompany(61);
        // save takes cpersona_compania from this Detail, which is why the key reads 61 after the
        // commit.
        RequestData.setSession(detail);
        // The schedule row names subsystem I6E, transaction 0001 and version 01, the same as the
        // transaction saved above.
        Tschedulerole schedule = new Tschedulerole();
        TscheduleroleKey k = new TscheduleroleKey();
        k.setCrol(1);
        k.setCsubsistema("I6E");
        k.setCgrupoproducto("01");
        k.setCproducto("01");
        k.setCtipobanca("01");
        k.setCestatuscuenta("ACT");
        k.setCtransaccion("0001");
        k.setVersiontransaccion("01");
        k.setCmoneda("USD");
        k.setDiasemana(2);
        k.setFhasta(OPEN);
        schedule.setPk(k);
        Helper.save(schedule);
        Helper.commitTransaction();
        assertEquals(Integer.valueOf(61), k.getCpersona_compania());
        assertNotNull(Helper.getBean(Tschedulerole.class, k));

        Transaction current = Helper.getBean(Transaction.class, transaction("I6E", null).getPk());
        Helper.beginTransaction();
        // Expiring is refused with HB016 while the schedule row exists; the rollback leaves the
        // single open version.
        assertEquals("HB016", assertThrows(TorravioException.class, () -> Helper.expire(current)).getCode());
        Helper.rollbackTransaction();
        assertEquals(1, versions("I6E").size());

        Helper.beginTransaction();
        // Once the schedule row is deleted, the same expire succeeds.
        Helper.delete(Helper.getBean(Tschedulerole.class, k));
        Helper.commitTransaction();
        Helper.beginTransaction();
        Helper.expire(Helper.getBean(Transaction.class, transaction("I6E", null).getPk()));
        Helper.commitTransaction();
        assertNull(Helper.getBean(Transaction.class, transaction("I6E", null).getPk()));
    }

    @Test
    public void readsAndLobs() throws Exception {
        Helper.beginTransaction();
        // The overload that takes an entity name writes the same bean.
        Helper.save(Transaction.class.getName(), transaction("I6R", "Transferencia"));
        TflowinstancevariableKey vk = new TflowinstancevariableKey();
        vk.setCmensaje("I6R");
        vk.setNombrevariable("detail");
        Tflowinstancevariable var = new Tflowinstancevariable();
        var.setPk(vk);
        var.setValor(Helper.createClob("<detail/>"));
        Helper.save(var);
        // Blob positions start at 1, so getBytes(1, 2) reads both bytes.
        assertArrayEquals(new byte[] {1, 2}, Helper.createBlob(new byte[] {1, 2}).getBytes(1, 2));
        Helper.commitTransaction();

        TransactionKey key = transaction("I6R", null).getPk();
        // Only the named property is loaded into the returned bean.
        Transaction projected = Helper.getBean(Transaction.class, key, "descripcion");
        assertEquals("Transferencia", projected.getDescripcion());
        assertEquals("HB009", assertThrows(TorravioException.class,
                () -> Helper.getBean(Transaction.class, key, "versioncontrol")).getCode());
        Helper.beginTransaction();
        // The pessimistic lock is taken inside a transaction, since such a lock lasts only for the
        // transaction.
        assertEquals("Transferencia", Helper.getBean(Transaction.class, key, LockMode.PESSIMISTIC_WRITE).getDescripcion());
        // I6R has a single version, so there is no previous bean.
        assertNull(Helper.previousBean(Helper.getBean(Transaction.class, key)));
        Helper.commitTransaction();
        Tflowinstancevariable read = Helper.getBean(Tflowinstancevariable.class, vk);
        // getSubString is 1-based; length 9 covers the whole "<detail/>" text.
        assertEquals("<detail/>", read.getValor().getSubString(1, 9));
    }
}
