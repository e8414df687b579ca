/*
 * Runs one test inside a transaction that is rolled back at the end. It makes a test currency,
 * Q71, the official currency of company 2, then checks NumberToLetter's uppercase Spanish wording.
 * Cents are written as "CON nn/100", and the currency name is appended only when the flag is true.
 */
package com.torravio.common;

import static org.junit.Assert.assertEquals;

import com.torravio.common.conectivity.HbSession;

import org.junit.Test;

/**
 * J17: amounts in words, with the official currency of the licensed company read from the database.
 */
public class NumberToLetterTest {

    @Test
    public void amountInWordsWithAndWithoutCurrency() throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        Helper.beginTransaction();
        try {
            // NumberToLetter reads the official currency of company 2
            Helper.createSQLQuery("merge into TCOMPANIASLICENCIADASID key (cpersona_compania) values (2, 'Q71')")
                    .executeUpdate();
            // The row uses the default expiry timestamp so that it counts as current. Its last
            // column, uppercased, is the text appended when the flag is true.
            Helper.createSQLQuery("insert into TMONEDAS values ('Q71', ?, null, 'dolares 7001')")
                    .setParameter(0, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).executeUpdate();

            // The double spaces and the trailing space are part of the expected output; "1250.5"
            // gives 50 cents.
            assertEquals("UN MIL DOSCIENTOS CINCUENTA  CON 50/100 ",
                    new NumberToLetter().convertNumberToLetters("1250.5", false));
            assertEquals("VEINTITRES CON 07/100 DOLARES 7001",
                    new NumberToLetter().convertNumberToLetters("23.07", true));
            assertEquals("CUATROCIENTOS  MIL  CON 00/100 ",
                    new NumberToLetter().convertNumberToLetters("400000", false));
            // 10..19 thousand and 10..19 million take a space before "mil" / "millones"
            assertEquals("QUINCE MIL DOSCIENTOS CINCUENTA  CON 75/100 ",
                    new NumberToLetter().convertNumberToLetters("15250.75", false));
            assertEquals("DOCE MILLONES  CON 00/100 ",
                    new NumberToLetter().convertNumberToLetters("12000000", false));
            assertEquals("VEINTICINCO MILLONES  CON 00/100 ",
                    new NumberToLetter().convertNumberToLetters("25000000", false));
        } finally {
            // The rollback removes both inserted rows, so other tests see the original currency
            // setup.
            Helper.rollbackTransaction();
            Helper.closeSession();
        }
    }
}
