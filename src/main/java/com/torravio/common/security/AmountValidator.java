/*
 * Checks whether an account may run a financial request's transaction for a given amount at the
 * current database day and time, under the request's role. The constructor does all the work: it
 * queries the role's schedule rows and returns normally only if at least one row matches. A "no
 * rows" failure from the query becomes a FIN016 rejection. The object keeps no state afterwards.
 */
package com.torravio.common.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Clase para validar si el monto, horario y dia permiten la transaccion para el rol
 */
public class AmountValidator {

    /**
     * A row matches only if every key column is equal, the current time falls within its hour
     * range, and its maximum amount is at least the requested amount.
     */
    private static String HQL_SENTENCE =
            " from com.torravio.hb.persistence.safe.Tschedulerole role " +
            " where role.pk.crol = :role " +
            " and role.pk.cpersona_compania = :cia " +
            " and role.pk.csubsistema = :subsystem " +
            " and role.pk.cgrupoproducto = :productgroup " +
            " and role.pk.cproducto = :product " +
            " and role.pk.ctipobanca = :banktype " +
            " and role.pk.cestatuscuenta = :status " +
            " and role.pk.ctransaccion = :transaction " +
            " and role.pk.versiontransaccion = :version " +
            " and role.pk.cmoneda = :currency " +
            " and role.pk.diasemana = :day " +
            " and :time between role.horadesde and role.horahasta " +
            " and role.montomaximo >= :amount " +
            " and fhasta = :v_timestamp ";

    /**
     * Creating the object is the validation: if it fails, the constructor throws and the caller
     * never gets an instance.
     */
    public AmountValidator(Taccount pAccount, BigDecimal pAmount,
            FinancialRequest frq) throws Exception {
        validate(pAccount, pAmount, frq);
    }

    private void validate(Taccount pAccount, BigDecimal pAmount,
            FinancialRequest frq) throws Exception {
        GregorianCalendar gcal = new GregorianCalendar();
        // Day and time come from the database timestamp, not from the JVM clock, so every node
        // checks against the same moment.
        gcal.setTime(ApplicationDates.getInstance().getDataBaseTimestamp());
        DecimalFormat dayf = new DecimalFormat("##");
        // DAY_OF_WEEK gives 1 to 7, starting on Sunday. With the "##" pattern, Monday becomes "2".
        String day = dayf.format(gcal.get(GregorianCalendar.DAY_OF_WEEK));

        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        // The time is four zero-padded digits, so 09:30 becomes "0930" and is compared as a string
        // against the row's hour range.
        String time = sdf.format(gcal.getTime());

        // LECTURA de Tschedulerole
        UtilHB utiHB = new UtilHB();
        utiHB.setSentence(HQL_SENTENCE);

        utiHB.setInteger("role", frq.getRole());
        utiHB.setInteger("cia", pAccount.getPk().getCpersona_compania());

        utiHB.setString("subsystem", pAccount.getCsubsistema());
        utiHB.setString("productgroup", pAccount.getCgrupoproducto());
        utiHB.setString("product", pAccount.getCproducto());
        utiHB.setString("banktype",pAccount.getCtipobanca());
        utiHB.setString("status", pAccount.getCestatuscuenta());
        utiHB.setString("transaction", frq.getTransaction());
        utiHB.setString("version", frq.getVersion());
        utiHB.setString("currency", pAccount.getCmoneda());
        utiHB.setInteger("day", new Integer(day));
        utiHB.setString("time", time);
        // This keeps only rows whose fhasta equals the application's default expiry timestamp.
        utiHB.setTimestamp(
                "v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // Because the query uses >=, an amount equal to montomaximo passes. With a maximum of
        // 500.00, a request for 500.00 is allowed and 500.01 is not.
        utiHB.setBigDecimal("amount", pAmount);
        try {
            // The returned list is ignored; only the exception matters.
            utiHB.getList();
        } catch (TorravioException e) {
            // HB004: ningun horario del rol cubre la transaccion
            if (e.getCode().compareTo("HB004") == 0) {
                // The message reports the day as its calendar number, for example 2 for Monday.
                throw new TorravioException("FIN016",
                        "TRANSACCION NO PERMITIDA PARA ROL {0} SUBSISTEMA {1} TRANSACCION {2} VERSION {3} TIPO DE BANCA {4} MONTO {5,number,$ ###,###,##0.00} DIA {6}",
                        new Object[] {frq.getRole(), pAccount.getCsubsistema(),
                        frq.getTransaction(), frq.getVersion(),
                        pAccount.getCtipobanca(), pAmount, day });
            } else {
                // Any other failure propagates unchanged, so database errors are not reported as a
                // rejected transaction.
                throw e;
            }
        }
    }
}
