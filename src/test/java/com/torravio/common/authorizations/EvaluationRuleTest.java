/*
 * Exercises EvaluationRule's value kinds (SQL, FIJ, VAR, NOM, CLA) and its comparison helpers
 * against one Detail with company 710 and three fields. The SQL test opens a session through
 * Helper, seeds TMONEDASID and closes the session in finally; the other test needs no database.
 */
package com.torravio.common.authorizations;

import static org.junit.Assert.*;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class EvaluationRuleTest {

    /** A CLA rule names a class of the caller's. */
    public static class CompanyOfDetail implements AuthorizationClass {
        /**
         * With company 710 this returns "C710", the value the CLA case expects.
         */
        public Object obtainValue(Detail detail) {
            return "C" + detail.getCompany();
        }
    }

    /**
     * nombre carries a different old value ("Ann") while moneda and estado have none; these pairs
     * feed the NOM checks, which give "true" for nombre and "false" for estado.
     */
    private static Detail detail() {
        Detail d = new Detail();
        d.setCompany(710);
        d.addField(field("moneda", "I10A", null));
        d.addField(field("nombre", "Ana", "Ann"));
        d.addField(field("estado", "A", null));
        return d;
    }

    private static Field field(String pName, Object pValue, Object pOldValue) {
        Field f = new Field(pName);
        f.setValue(pValue);
        f.setOldValue(pOldValue);
        return f;
    }

    @Test
    public void sqlRuleRunsItsQueryWithTheDetailVariables() throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            Helper.beginTransaction();
            // MERGE with KEY updates rows that already exist instead of failing on a duplicate, so
            // the seed can run again; it is committed before the rule runs its queries.
            Helper.createSQLQuery("MERGE INTO TMONEDASID KEY (cmoneda) VALUES ('I10A'), ('I10B')")
                    .executeUpdate();
            Helper.commitTransaction();
            EvaluationRule rule = new EvaluationRule();
            Detail d = detail();
            // {moneda} is replaced by the field value "I10A", and the single column of the single
            // row comes back as the result.
            assertEquals("I10A",
                    rule.callFunctionTipoValor("SQL", "select cmoneda from TMONEDASID where cmoneda = {moneda}", d));
            // The same variable may appear more than once in one query.
            assertEquals("I10A", rule.callFunctionTipoValor("SQL",
                    "select cmoneda from TMONEDASID where cmoneda = {moneda} and cmoneda <= {moneda}", d));
            // Every row is returned as a list in query order; with moneda "I10A" the >= filter
            // keeps both seeded codes.
            assertEquals(Arrays.asList("I10A", "I10B"), rule.obtainHaciaValorForIn("SQL",
                    "select cmoneda from TMONEDASID where cmoneda like 'I10%' and cmoneda >= {moneda} order by 1", d));
            // A value holding quote characters is matched as one whole string, so this query finds
            // no row and an empty list comes back.
            d.findFieldByName("moneda").setValue("I10' or 'a'='a");
            assertEquals(Collections.emptyList(), rule.obtainHaciaValorForIn("SQL",
                    "select cmoneda from TMONEDASID where cmoneda = {moneda}", d));
        } finally {
            Helper.closeSession();
        }
    }

    @Test
    public void otherValueTypesAndConditions() throws Exception {
        EvaluationRule rule = new EvaluationRule();
        Detail d = detail();
        assertEquals("100", rule.callFunctionTipoValor("FIJ", "100", d));
        assertEquals("I10A", rule.callFunctionTipoValor("VAR", "moneda", d));
        assertEquals("true", rule.callFunctionTipoValor("NOM", "nombre", d));
        assertEquals("false", rule.callFunctionTipoValor("NOM", "estado", d));
        assertEquals("C710", rule.callFunctionTipoValor("CLA", CompanyOfDetail.class.getName(), d));
        // Arguments are left value, right value, operator: 3 <> 5 and 3 <= 5 hold, 3 > 5 does not,
        // and "!" on equal values gives false.
        assertTrue(rule.evaluateAllRule("3", "5", "<>", d));
        assertTrue(rule.evaluateAllRule("3", "5", "<=", d));
        assertFalse(rule.evaluateAllRule("3", "5", ">", d));
        assertFalse(rule.evaluateAllRule("3", "3", "!", d));
        assertTrue(rule.evaluateInRule("I10A", Arrays.<Object>asList("I10A", "I10B"), d));
        assertNull(rule.evaluateNotNull(null));
        try {
            // VAR on a field the Detail lacks throws IllegalArgumentException whose message names
            // that field.
            rule.callFunctionTipoValor("VAR", "nada", d);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("nada"));
        }
    }
}
