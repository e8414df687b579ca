/*
 * Exercises Dates under several calculation bases: adding days, month ends, day and month counts
 * between dates, frequency steps and sequence dates, and the GEN016 and GEN040 error codes. It
 * also checks the formatting helpers FormatDates, FormatNumber, StrFormat and the null ordering of
 * ComparableObject.Compare.
 */
package com.torravio.common.helper;

import static org.junit.Assert.*;

import com.torravio.common.ComparableObject;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.strutils.StrFormat;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.Test;

public class DatesTest {

    @Test
    public void datesOnACalculationBase() throws Exception {
        Dates d = new Dates("2024-01-10", CalculationBase.getCalculationBase("360/360"));
        // Under 360/360 every month has 30 days: Jan 10 plus 20 reaches Jan 30, and the remaining
        // 25 land on Feb 25.
        d.addMonthBased(45);
        assertEquals("2024-02-25", d.toString());
        d.addYearBased(360);
        assertEquals("2025-02-25", d.toString());
        Dates real = new Dates("2024-01-10", CalculationBase.B365365);
        // On real days Jan 10 plus 45 is Feb 24, day 55 of the year (31 + 24), in a 29-day
        // February.
        real.addMonthBased(45);
        assertEquals("2024-02-24", real.toString());
        assertEquals(55, real.getDayOfYear());
        assertEquals(29, real.getDaysOfMonth());
        assertEquals(29, CalculationBase.B365365.getMonthDays(Calendar.FEBRUARY, 2024));
        // B360365 counts 30 days even for February 2024.
        assertEquals(30, CalculationBase.B360365.getMonthDays(Calendar.FEBRUARY, 2024));
        assertEquals(366, CalculationBase.B365365.getYearDays(2024));
        assertEquals(365, CalculationBase.B365365.getYearDays(2023));
        assertEquals(360, CalculationBase.B360360.getYearDays(2024));
        // 2451545 is the standard Julian day number of 2000-01-01.
        assertEquals(2451545, new Dates("2000-01-01").getJulianDate());
        assertEquals(29, Frecuency.getFrecuency(5).getNumDays("2024-02-10"));
        Dates feb = new Dates("2024-02-10");
        // dateFrecuency returns a new date; feb itself stays in February.
        assertEquals("2024-03-10", feb.dateFrecuency(Frecuency.MONTHLY).toString());
        assertEquals(Calendar.FEBRUARY, feb.getField(Calendar.MONTH));
        // The default base counts Jan 31 to Mar 31 as two 30-day months, 60 days.
        assertEquals(60, new Dates("2024-03-31").substract(new Dates("2024-01-31")));
        // real (2024-02-24) is earlier than d (2025-02-25).
        assertTrue(real.compareTo(d) < 0);
    }

    /**
     * The test fails after 10 seconds instead of running on.
     */
    @Test(timeout = 10000)
    public void monthEndsAndSpans() throws Exception {
        Dates last = new Dates("2024-01-10", CalculationBase.B365365);
        // Jan 31 plus one day gives Feb 1, both with the 365 base and with the default base using
        // the true flag.
        last.setLastDateOfMonth();
        last.addField(Calendar.DAY_OF_MONTH, 1);
        assertEquals("2024-02-01", last.toString());
        last = new Dates("2024-01-10");
        last.setLastDateOfMonth(true);
        last.addField(Calendar.DAY_OF_MONTH, 1);
        assertEquals("2024-02-01", last.toString());
        // 30/360: the end date's day is fitted with its own year
        assertEquals(60, new Dates("2025-02-28").substract(new Dates("2024-12-31")));
        // The result is {months, days}: 2023-12-31 to 2024-02-28 is one month and 28 days.
        assertArrayEquals(new Integer[] { 1, 28 },
                new Dates("2024-02-28").calculateMonthDaysBetweenDates(new Dates("2023-12-31")));
        // 2023-01-15 to 2024-03-30 is 14 months and 15 days.
        assertArrayEquals(new Integer[] { 14, 15 },
                new Dates("2024-03-30").calculateMonthDaysBetweenDates(new Dates("2023-01-15")));
        // On real days 2024-01-31 to 2024-03-15 gives one month and 15 days.
        assertArrayEquals(new Integer[] { 1, 15 }, new Dates("2024-03-15", CalculationBase.B365365)
                .calculateMonthDaysBetweenDates(new Dates("2024-01-31")));
        // a time of day on the end date: the count goes by calendar days
        Dates noon = new Dates(new java.sql.Date(Timestamp.valueOf("2024-01-03 12:00:00").getTime()), CalculationBase.B365365);
        assertEquals(2, noon.substract(new Dates("2024-01-01")));
        assertArrayEquals(new Integer[] { 0, 0 }, noon.calculateMonthDaysBetweenDates(new Dates("2024-01-03")));
    }

    @Test
    public void sequencesAndErrors() throws Exception {
        // Day 20 still ahead in January gives Jan 20; day 31 in February 2024 becomes Feb 29;
        // SUNDAY from Wednesday Jan 10 gives Jan 14; TRIMONTHLY with 0 gives Mar 31 and with 15
        // from Feb 20 gives Apr 15.
        assertEquals("2024-01-20", new Dates("2024-01-15").nextDateofSequence(Frecuency.MONTHLY, 20).toString());
        assertEquals("2024-02-29", new Dates("2024-02-15").nextDateofSequence(Frecuency.MONTHLY, 31).toString());
        assertEquals("2024-01-14", new Dates("2024-01-10").nextDateofSequence(Frecuency.WEEKLY, Calendar.SUNDAY).toString());
        assertEquals("2024-03-31", new Dates("2024-02-15").nextDateofSequence(Frecuency.TRIMONTHLY, 0).toString());
        assertEquals("2024-04-15", new Dates("2024-02-20").nextDateofSequence(Frecuency.TRIMONTHLY, 15).toString());
        // Feb 28 to Mar 28 of 2023 counts as one 30-day month.
        assertEquals(30, new Dates("2023-03-28").substract(new Dates("2023-02-28")));
        try {
            // BIWEEKLY with day 20 raises GEN016.
            new Dates("2024-01-15").nextDateofSequence(Frecuency.BIWEEKLY, 20);
            fail();
        } catch (TorravioException e) {
            assertEquals("GEN016", e.getCode());
        }
        try {
            // Subtracting a later date raises GEN040.
            new Dates("2024-01-01").substract(new Dates("2024-01-02"));
            fail();
        } catch (TorravioException e) {
            assertEquals("GEN040", e.getCode());
        }
    }

    @Test
    public void formats() throws Exception {
        // The partition key is year and month, "202403".
        assertEquals("202403", FormatDates.formatFPartition(Timestamp.valueOf("2024-03-05 10:00:00")));
        // Format drops trailing zeros; parse gives a BigDecimal of scale 1.
        assertEquals("1234.5", FormatNumber.getInstance().format(new BigDecimal("1234.50")));
        assertEquals(new BigDecimal("1234.5"), FormatNumber.getInstance().parse("1234.5"));
        // StrFill pads to the length on the named side, strips the "-" characters first when
        // given, cuts "ABCDE" to its first 3 characters, and turns null into spaces, not the fill
        // character.
        assertEquals("00042", StrFormat.StrFill(42, 5, '0', "left"));
        assertEquals("AB   ", StrFormat.StrFill("A-B", 5, ' ', "right", "-"));
        assertEquals("ABC", StrFormat.StrFill("ABCDE", 3, '0', "left"));
        assertEquals("   ", StrFormat.StrFill((String) null, 3, '0', "left"));
        // null sorts after any value: null against "a" gives 1, the reverse -1.
        assertEquals(1, (int) ComparableObject.Compare(null, "a"));
        assertEquals(-1, (int) ComparableObject.Compare("a", null));
        assertTrue(ComparableObject.Compare("a", "b") < 0);
    }
}
