/*
 * Tests SqlHelper look-ups: accounting dates, non-accounting ranges, report dates, transactions,
 * categories, and the currency, transaction and balance-group id tables, cached or not. It also
 * checks AmountValidator against role schedules and the error codes for missing rows. Each test
 * seeds rows through sql() inside the transaction opened in @Before.
 */
package com.torravio.common.helper;

import static com.torravio.common.ServiceTestSupport.expectCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.security.AmountValidator;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.trans.Transactionid;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J13: SqlHelper look-ups and AmountValidator, company 7001, rows inserted and rolled back.
 */
public class SqlHelperTest {

    private static final Integer CIA = 7001;

    /**
     * Expiry stamp put on every seeded row.
     */
    private static final Object EXP = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;

    private final SqlHelper helper = SqlHelper.getInstance();

    @Before
    public void open() {
        Helper.setSession(HbSession.getInstance().openSession());
        Helper.beginTransaction();
    }

    @After
    public void close() {
        Helper.rollbackTransaction();
        Helper.closeSession();
    }

    /**
     * Binds the values by position from 0 and runs the statement in the open transaction.
     */
    private static void sql(String pSql, Object... pValues) {
        SQLQuery q = Helper.createSQLQuery(pSql);
        for (int i = 0; i < pValues.length; i++) {
            q.setParameter(i, pValues[i]);
        }
        q.executeUpdate();
    }

    @Test
    public void lookUps() throws Exception {
        // Branch 1 of company 7001 has 2024-03-05 as its current accounting date.
        sql("insert into TFECHACONTABLESUCURSAL values (?, 1, ?, ?)", CIA, EXP, Date.valueOf("2024-03-05"));
        // Accounting days around that date; Mar 9 and 10 are absent and covered by the
        // non-accounting range below.
        for (String d : new String[] {"2024-03-01", "2024-03-04", "2024-03-05", "2024-03-06", "2024-03-07",
                "2024-03-08", "2024-03-11"}) {
            sql("insert into tfechascontables values (?, 1, ?, ?)", CIA, Date.valueOf(d), EXP);
        }
        // Mar 9 to 10 are non-accounting, with Mar 8 as their balance date.
        sql("insert into TFECHASNOCONTABLES values (?, ?, ?, ?, ?)", CIA, Date.valueOf("2024-03-09"),
                Date.valueOf("2024-03-10"), EXP, Date.valueOf("2024-03-08"));
        sql("insert into TMONEDASID values ('Q71')");
        sql("insert into TTRANSACCIONES values ('ES', '71', '7001', '01', ?, null, 'TRX 7001')", EXP);
        sql("insert into TTRANSACCIONESID values ('71', '7001', '01', '1')");
        sql("insert into TTRANSACCIONESID values ('71', '7002', '01', '0')");
        sql("insert into TGRUPOSBALANCEID values ('Q71', '1')");
        sql("insert into TCATEGORIAS values ('C7001', 'Q71', ?, 'ES', ?)", CIA, EXP);

        assertEquals(Date.valueOf("2024-03-05"), helper.getAccountingdate(CIA, 1).getFcontable());
        // The previous date in the table before Mar 5 is Mar 4.
        assertEquals(Date.valueOf("2024-03-04"), helper.getPreviousAccountingdate(CIA, 1, Date.valueOf("2024-03-05")));
        // pDay + 1 dates after the reference date, the last of them
        assertEquals(Date.valueOf("2024-03-08"), helper.getNextTrueAccountingDate(CIA, 1, Date.valueOf("2024-03-05"), 2L));
        // Mar 10 falls in the range, so its row with balance date Mar 8 comes back; Mar 11 is
        // outside any range and gives null.
        assertEquals(Date.valueOf("2024-03-08"), helper.getTnotdateaccounting(CIA, Date.valueOf("2024-03-10")).getFbalance());
        assertNull(helper.getTnotdateaccounting(CIA, Date.valueOf("2024-03-11")));
        // Given Mar 8, the balance date of the range, the answer is Mar 10, the range's end.
        assertEquals(Date.valueOf("2024-03-10"), helper.getReportDate(CIA, Date.valueOf("2024-03-08")));
        assertEquals("TRX 7001", helper.getTransaction("71", "7001", "01", "ES").getDescripcion());
        assertNotNull(helper.getTcategories("C7001", "Q71", CIA, "ES"));

        // Cached look-ups keep answering after their rows are gone; usacache "0" is read every time
        Object currency = helper.getTcurrencyid("Q71");
        Object cached = helper.getTransactionid("71", "7001", "01");
        Object notCached = helper.getTransactionid("71", "7002", "01");
        Object group = helper.getBalancegroup("Q71");
        // Before the delete the uncached transaction id is read normally.
        assertEquals("7002", ((Transactionid) notCached).getPk().getCtransaccion());
        sql("delete from TMONEDASID where cmoneda = 'Q71'");
        sql("delete from TTRANSACCIONESID where csubsistema = '71'");
        sql("delete from TGRUPOSBALANCEID where cgrupobalance = 'Q71'");
        assertSame(currency, helper.getTcurrencyid("Q71"));
        assertSame(cached, helper.getTransactionid("71", "7001", "01"));
        // After the delete the uncached look-up returns null while the cached ones return the very
        // same objects.
        assertNull(helper.getTransactionid("71", "7002", "01"));
        assertSame(group, helper.getBalancegroup("Q71"));
    }

    @Test
    public void amountWithinRoleSchedule() throws Exception {
        Taccount account = account();
        // Transaction id row for 71/7001/01, the transaction and version request() uses.
        sql("insert into TTRANSACCIONESID values ('71', '7001', '01', '0')");
        // A row for each day 1 to 7 keeps the check independent of the weekday it runs on; hours
        // 0000 to 2359, limit 500.
        for (int day = 1; day <= 7; day++) {
            sql("insert into THORARIOSROL values (71, ?, '71', 'GP', 'PR', 'TB', 'A', '7001', '01', 'Q71', ?, ?,"
                    + " '0000', '2359', 500)", CIA, day, EXP);
        }
        // 500 equals the limit and passes; 500.01 exceeds it, and role 72 has no schedule, both
        // giving FIN016.
        new AmountValidator(account, new BigDecimal("500"), request(71));
        expectCode("FIN016", () -> new AmountValidator(account, new BigDecimal("500.01"), request(71)));
        expectCode("FIN016", () -> new AmountValidator(account, BigDecimal.ONE, request(72)));
    }

    @Test
    public void missingRowsGiveErrorCodes() throws Exception {
        // Branch 2 has an accounting-date row but no current-date row in TFECHACONTABLESUCURSAL,
        // and all three date look-ups give FIN000.
        sql("insert into tfechascontables values (?, 2, ?, ?)", CIA, Date.valueOf("2024-03-05"), EXP);
        expectCode("FIN000", () -> helper.getAccountingdate(CIA, 2));
        expectCode("FIN000", () -> helper.getPreviousAccountingdate(CIA, 2, Date.valueOf("2024-03-05")));
        expectCode("FIN000", () -> helper.getNextTrueAccountingDate(CIA, 2, Date.valueOf("2024-03-05"), 0L));
        // Currency Q79 was never seeded: GEN023 for the currency id and FIN004 for the balance
        // group.
        expectCode("GEN023", () -> helper.getTcurrencyid("Q79"));
        expectCode("FIN004", () -> helper.getBalancegroup("Q79"));
    }

    private static Taccount account() {
        Taccount account = new Taccount();
        account.setPk(new TaccountKey());
        account.getPk().setCcuenta("7001000001");
        account.getPk().setCpersona_compania(CIA);
        account.setCsubsistema("71");
        account.setCgrupoproducto("GP");
        account.setCproducto("PR");
        account.setCtipobanca("TB");
        account.setCestatuscuenta("A");
        account.setCmoneda("Q71");
        return account;
    }

    /**
     * Role, transaction "7001" and version "01" line up with the seeded schedule and transaction
     * id rows.
     */
    private static FinancialRequest request(int pRole) {
        FinancialRequest frq = new FinancialRequest();
        frq.setRole(pRole);
        frq.setTransaction("7001");
        frq.setVersion("01");
        return frq;
    }
}
