/*
 * Tests HbSession's mapping lookups on the shipped configuration, and Helper's per-thread session,
 * transaction and auxiliary-session handling. Expected failures are checked by error code through
 * expectCode. tearDown closes both thread sessions and clears RequestData, so each test starts
 * with nothing bound. threadSessionAndTransaction and auxiliarySession check this first by
 * expecting HB002.
 */
package com.torravio.common;

import static com.torravio.common.ServiceTestSupport.expectCode;
import static org.junit.Assert.*;

import com.torravio.common.conectivity.HbSession;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowinstance;
import com.torravio.hb.persistence.safe.Tschedulerole;
import com.torravio.hb.persistence.trans.Transaction;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Test;

/** J8: HbSession on the shipped HbConfiguration.xml, Helper's per-thread session and transaction. */
public class HbSessionHelperTest {

    @After
    public void tearDown() {
        Helper.closeSession();
        Helper.closeAuxiliarSession();
        RequestData.setSession(null);
    }

    @Test
    public void sessionFactoryAndMapping() throws Exception {
        HbSession hb = HbSession.getInstance();
        // build(null) must return the same singleton as getInstance.
        assertSame(hb, HbSession.build(null));
        Map<String, Object> status = hb.getSessionFactoryStatus();
        // The NAME entry of the factory status is an array of the mapped class names.
        assertTrue(Arrays.asList((String[]) status.get(HbSession.NAME)).contains(Transaction.class.getName()));
        assertNotNull(status.get(HbSession.START_TIME));

        // A lower-case table name resolves to its class, and a class resolves to its upper-case
        // table name.
        assertEquals(Transaction.class.getName(), hb.getBeanname("ttransacciones"));
        assertEquals("TTRANSACCIONES", hb.getTableName(Transaction.class));
        assertEquals(new HashSet<>(Arrays.asList("CIDIOMA", "CSUBSISTEMA", "CTRANSACCION", "VERSIONTRANSACCION",
                "FHASTA")), new HashSet<>(hb.getFieldsPrimaryKey(Transaction.class)));
        assertTrue(hb.getFields(Transaction.class).containsAll(Arrays.asList("FHASTA", "FDESDE", "DESCRIPCION")));
        List<String> fields = hb.getFields(Transaction.class);
        // The field list must not repeat a column.
        assertEquals(new HashSet<>(fields).size(), fields.size());
        assertEquals("CMENSAJE", hb.getFieldnameByPkSingleField(Tflowinstance.class));
        // A single-column key maps to property "pk". A column of a composite key maps to "pk."
        // plus the lower-case column name.
        assertEquals("pk", hb.getJavaProperty(Tflowinstance.class, "CMENSAJE"));
        assertEquals("pk.ctransaccion", hb.getJavaProperty(Transaction.class, "CTRANSACCION"));
        assertEquals("descripcion", hb.getJavaProperty(Transaction.class, "DESCRIPCION"));
        assertEquals("timestamp", hb.getJavaPropertyType(Transaction.class, "fdesde").getName());
        assertTrue(hb.isJavaProperty(Transaction.class, "FDESDE"));
        assertFalse(hb.isJavaProperty(Transaction.class, "NOEXISTE"));
        assertFalse(hb.isNotNull(Transaction.class, "descripcion"));
        assertNull(hb.getFieldVersion(Transaction.class));

        // Values are converted by the mapped type. In "1,234.5" the ',' is a grouping separator,
        // so the result is 1234.5, and compareTo ignores the scale.
        assertEquals(Integer.valueOf(7), hb.convertValueType(Tschedulerole.class.getName(), "crol", "7"));
        assertEquals(0, new BigDecimal("1234.5").compareTo(
                (BigDecimal) hb.convertValueType(Tschedulerole.class.getName(), "MONTOMAXIMO", "1,234.5")));
        assertEquals(Timestamp.valueOf("2999-12-31 00:00:00"),
                hb.convertValueType(Transaction.class.getName(), "FHASTA", "2999-12-31 00:00:00.0"));

        // HB008 is expected for a class whose key has several columns, and HB007 for a column that
        // does not exist.
        expectCode("HB008", () -> hb.getFieldnameByPkSingleField(Transaction.class));
        expectCode("HB007", () -> hb.getJavaProperty(Transaction.class, "NOEXISTE"));
    }

    @Test
    public void threadSessionAndTransaction() throws Exception {
        expectCode("HB002", Helper::getSession);
        HbSession hb = HbSession.getInstance();
        Session s = hb.openSession();
        Helper.setSession(s);
        // openSession and setSession keep the thread's open session
        assertSame(s, hb.openSession());
        // forceOpenSession gives a new session even while the thread has one. Setting it keeps s
        // bound and closes the other session.
        Session other = hb.forceOpenSession();
        assertNotSame(s, other);
        Helper.setSession(other);
        assertSame(s, Helper.getSession());
        assertFalse(other.isOpen());
        // the thread's own session given again stays open
        Helper.setSession(hb.openSession());
        assertTrue(s.isOpen());
        assertTrue(Helper.isSessionOpened());

        Helper.beginTransaction();
        assertTrue(Helper.isTransactionActive());
        Tflowinstance flow = new Tflowinstance();
        flow.setPk("I6-SESSION-1");
        Helper.save(flow);
        // The flush sends the insert without committing. A second session on the same JDBC
        // connection sees the row, and after the rollback it is gone.
        Helper.flushTransaction();
        // a session on the same connection sees the flushed, uncommitted row
        Session onConnection = hb.openSession(Helper.getConnection());
        assertNotNull(onConnection.get(Tflowinstance.class, "I6-SESSION-1"));
        onConnection.close();
        Helper.rollbackTransaction();
        assertFalse(Helper.isTransactionActive());
        assertNull(Helper.getSession().get(Tflowinstance.class, "I6-SESSION-1"));

        Helper.beginTransaction();
        Helper.save(flow);
        // The same object is saved again after the rollback and this time committed, so the row
        // persists.
        Helper.commitTransaction();
        assertNotNull(Helper.getBean(Tflowinstance.class, "I6-SESSION-1"));

        // a transaction ended outside Helper is reported and cannot be ended again
        Helper.beginTransaction();
        // The commit goes through the Hibernate transaction directly. Helper must then report it
        // as committed and answer HB003 to both commit and rollback.
        Helper.getSession().getTransaction().commit();
        assertTrue(Helper.isCommitted());
        expectCode("HB003", Helper::commitTransaction);
        expectCode("HB003", Helper::rollbackTransaction);
        // A new session is bound before checking the same behavior for a rollback done outside
        // Helper.
        Helper.closeSession();
        Helper.setSession(hb.openSession());
        Helper.beginTransaction();
        Helper.getSession().getTransaction().rollback();
        assertTrue(Helper.isRolledBack());
        expectCode("HB003", Helper::commitTransaction);
    }

    @Test
    public void auxiliarySession() throws Exception {
        expectCode("HB002", Helper::getAuxiliarSession);
        Detail detail = new Detail();
        detail.setChannel("WEB");
        // The request detail's channel decides which auxiliary factory is used. Here the channel
        // is WEB.
        RequestData.setSession(detail);
        Session aux = HbSessionAuxiliar.getInstance().openSession();
        Helper.setAuxiliarSession(aux);
        // Setting the same session twice must keep it bound.
        Helper.setAuxiliarSession(aux);
        assertSame(aux, Helper.getAuxiliarSession());
        assertNotNull(ApplicationDates.getDBTimestamp(Helper.getAuxiliarSession()));
        assertNotNull(HbSessionAuxiliar.getInstance().getCfg().getClassMapping(Transaction.class.getName()));
        aux.close();
        // The bound auxiliary session was closed, so a new one is expected in its place.
        Session reopened = Helper.getAuxiliarSession();
        assertNotSame(aux, reopened);
        assertNotNull(reopened.createQuery("from " + Transaction.class.getName()).list());
        Helper.closeAuxiliarSession();
        // After closeAuxiliarSession nothing is bound, so HB002 is expected again.
        expectCode("HB002", Helper::getAuxiliarSession);

        // without HbAuxiliar2.xml the XML channel uses the main auxiliary factory
        detail.setChannel("XML");
        HbSessionAuxiliar.getInstance().openSession().close();
        assertNotNull(HbSessionAuxiliar.getInstance().getCfg().getClassMapping(Transaction.class.getName()));
    }

    @Test
    public void eachNewThreadSessionIsTagged() {
        // Gathers the messages logged on Helper's logger during the test.
        List<String> log = ServiceTestSupport.captureLog(Helper.class);
        Detail detail = new Detail();
        detail.setSubsystem("04");
        detail.setTransaction("1001");
        // Two rounds, each with a new session tagged from the same detail, so the warning must
        // appear exactly twice.
        for (int i = 0; i < 2; i++) {
            Helper.setSession(HbSession.getInstance().openSession());
            Helper.setSessionInfo(detail);
            Helper.closeSession();
        }
        // H2 refuses each tagging with a warning
        assertEquals(2, Collections.frequency(log,
                "No se pueden establecer parametros de sesion a una sesion diferente de oracle"));
    }
}
