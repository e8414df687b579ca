/*
 * Tests RecordUtil converting a Record into a Taccount and back, and the ScrollTo classes filling
 * a Table page from an HQL scroll. Before each test a session and transaction are opened and a
 * Detail is placed in RequestData; after it the Detail is removed and the transaction rolled back,
 * so no inserted row outlives the test.
 */
package com.torravio.common.dtoutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;

import java.util.Arrays;
import java.util.List;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J14: Record to bean and back, and query results into pages of a Table (company 7001).
 */
public class RecordUtilTest {

    /**
     * Names given to the scroll columns in select order: account first, then currency.
     */
    private static final String[] COLUMNS = {"CCUENTA", "CMONEDA"};

    @Before
    public void open() {
        Helper.setSession(HbSession.getInstance().openSession());
        Helper.beginTransaction();
        Detail detail = new Detail();
        detail.setCompany(7001);
        // RecordUtil takes the company from this Detail; the saved bean gets company 7001 though
        // the record has no such field.
        RequestData.setSession(detail);
    }

    @After
    public void close() {
        RequestData.setSession(null);
        Helper.rollbackTransaction();
        Helper.closeSession();
    }

    @Test
    public void recordToBeanAndBack() throws Exception {
        Record record = new Record();
        record.addField(field("CCUENTA", "7001000001"));
        // A "tcuentas." prefix matches the TCUENTAS table and is applied; a field prefixed with
        // another table is skipped, which is why cproducto stays null.
        record.addField(field("tcuentas.CMONEDA", "Q71"));
        record.addField(field("tmonedas.CPRODUCTO", "XX"));
        Taccount bean = (Taccount) new RecordUtil(record, "TCUENTAS").getBean();
        Helper.save(bean);
        Helper.flushTransaction();
        // Clearing the session makes getBean read the row back from the database instead of
        // returning the saved instance.
        Helper.getSession().clear();

        Taccount saved = (Taccount) Helper.getBean(Taccount.class, bean.getPk());
        assertEquals(Integer.valueOf(7001), saved.getPk().getCpersona_compania());
        assertEquals("Q71", saved.getCmoneda());
        assertNull(saved.getCproducto());

        // The record built from the bean repeats each value as old value, marks key fields with pk
        // "1" and others with "0", gives the Java type name as datatype and keeps the company as
        // an Integer.
        Record back = new RecordUtil(saved).getRecord();
        Field account = back.findFieldByName("CCUENTA");
        assertEquals("7001000001", account.getOldValue());
        assertEquals("1", account.getPk());
        assertEquals(String.class.getName(), account.getDatatype());
        assertEquals(7001, back.findFieldByName("CPERSONA_COMPANIA").getValue());
        assertEquals("0", back.findFieldByName("CMONEDA").getPk());
        assertEquals("Q71", back.findFieldByName("CMONEDA").getValue());
        // The three-argument form fills the supplied new instance from the same record.
        assertEquals("Q71", ((Taccount) new RecordUtil(record, (Taccount) bean.createInstance(), false).getBean()).getCmoneda());
    }

    @Test
    public void scrollIntoPages() throws Exception {
        for (String account : new String[] {"7001-01", "7001-02", "7001-03"}) {
            Helper.createSQLQuery("insert into TCUENTAS (ccuenta, cpersona_compania, cmoneda) values (?, 7001, 'Q71')")
                    .setParameter(0, account).executeUpdate();
        }
        // Page 1 of size 2 holds the first two of three accounts and flags more pages with "1"; a
        // size of 3 takes all and gives "0".
        Table table = table(2, 1);
        new ScrollToPage(scroll(), table, COLUMNS);
        assertPage(table, "1", "7001-01", "7001-02");
        table = table(3, 1);
        new ScrollToPage(scroll(), table, COLUMNS);
        assertPage(table, "0", "7001-01", "7001-02", "7001-03");

        table = table(2, 1);
        new ScrollToRecord(scroll(), table, COLUMNS);
        assertPage(table, "1", "7001-01", "7001-02");

        // "700101" and "700103" still match "7001-01" and "7001-03", and ScrollToFilter returns
        // every match regardless of the requested size of 1, leaving the more-pages flag null.
        List<String> wanted = Arrays.asList("700101", "700103");
        table = table(1, 1);
        new ScrollToFilter(scroll(), table, "CCUENTA", wanted, COLUMNS);
        assertPage(table, null, "7001-01", "7001-03");

        // ScrollToPageFilter filters first and pages after: two matches, size 1, page 2 gives only
        // 7001-03 with "0".
        table = table(1, 2);
        new ScrollToPageFilter(scroll(), table, "CCUENTA", Arrays.asList("7001-01", "7001-03"), COLUMNS);
        assertPage(table, "0", "7001-03");

        // An account with no currency is dropped by the CMONEDA filter, so only the three Q71
        // accounts remain.
        Helper.createSQLQuery("insert into TCUENTAS (ccuenta, cpersona_compania) values ('7001-04', 7001)").executeUpdate();
        table = table(1, 1);
        new ScrollToFilter(scroll(), table, "CMONEDA", Arrays.asList("Q71"), COLUMNS);
        assertPage(table, null, "7001-01", "7001-02", "7001-03");
    }

    private static Field field(String pName, Object pValue) {
        Field field = new Field(pName);
        field.setValue(pValue);
        return field;
    }

    private static Table table(int pRequested, int pPage) {
        Table table = new Table();
        table.setRequestedRecords(pRequested);
        table.setPageNumber(pPage);
        return table;
    }

    private static ScrollableResults scroll() {
        // Restricting to company 7001 and ordering by account makes page contents predictable;
        // SCROLL_INSENSITIVE lets the cursor be positioned freely.
        UtilHB hql = new UtilHB("select c.pk.ccuenta, c.cmoneda from com.torravio.hb.persistence.acco.Taccount c"
                + " where c.pk.cpersona_compania = :cia order by c.pk.ccuenta");
        hql.setInteger("cia", 7001);
        return hql.getScroll(ScrollMode.SCROLL_INSENSITIVE);
    }

    /**
     * pMore is the expected more-pages flag, null when the class does not set it; every record
     * must also carry currency Q71.
     */
    private static void assertPage(Table pTable, String pMore, String... pAccounts) {
        assertEquals(pMore, pTable.getHasMorePages());
        assertEquals(pAccounts.length, pTable.getRecords().size());
        for (int i = 0; i < pAccounts.length; i++) {
            Record record = pTable.getRecords().get(i);
            assertEquals(pAccounts[i], record.findFieldByName("CCUENTA").getValue());
            assertEquals("Q71", record.findFieldByName("CMONEDA").getValue());
        }
    }
}
