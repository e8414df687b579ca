/*
 * Covers the bean helpers: dotted property paths in BeanManager, rendering a bean as XML or as a
 * map, copying and comparing beans, string conversions, deep cloning, Debug logging, Uid strings
 * and FitMap clearing. Each test builds its Taccount through account(), which sets the key through
 * "pk." paths.
 */
package com.torravio.common.beanutils;

import static org.junit.Assert.*;

import com.torravio.common.BeanManager;
import com.torravio.common.Clonador;
import com.torravio.common.Debug;
import com.torravio.common.FitMap;
import com.torravio.common.Uid;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class BeansTest {

    private static Taccount account() throws Exception {
        Taccount acc = new Taccount();
        acc.setPk(new TaccountKey());
        // Dotted paths reach into the key; the company given as "710" is converted to the Integer
        // 710, as the first assertion shows.
        BeanManager.setBeanAttributeValue(acc, "pk.ccuenta", "I10-001");
        BeanManager.setBeanAttributeValue(acc, "pk.cpersona_compania", "710");
        acc.setCmoneda("USD");
        return acc;
    }

    @Test
    public void beanToXmlMapAndCopy() throws Exception {
        Taccount acc = account();
        assertEquals(Integer.valueOf(710), BeanManager.getBeanAttributeValue(acc, "pk.cpersona_compania"));
        // With the flag true the chosen properties become attributes named by the upper-cased last
        // path segment; the alias turns CCUENTA into NUMBER, a null cproducto still appears as an
        // empty attribute, and attributes come out in name order rather than argument order.
        BeanToXML xml = new BeanToXML(acc, "ACCOUNT", true, "pk.ccuenta", "cmoneda", "cproducto");
        xml.addAlias("CCUENTA", "NUMBER");
        assertEquals("<ACCOUNT CMONEDA=\"USD\" CPRODUCTO=\"\" NUMBER=\"I10-001\"/>", xml.toXML());
        // With an array the first element is the bean; addAditional(1, "EXTRA") adds element 1
        // ("x") under the tag EXTRA, and the false flag gives child elements instead of
        // attributes.
        BeanToXML extra = new BeanToXML(new Object[] {acc, "x"}, "A", false, "cmoneda");
        extra.addAditional(1, "EXTRA");
        assertEquals("<A><CMONEDA>USD</CMONEDA><EXTRA>x</EXTRA></A>", extra.toXML());
        assertEquals("<D/>", new BeanToXML(new java.util.Date(), "D", true, "time").toXML());
        // The map holds upper-cased property names including key fields; unlike the XML, a null
        // property (CPRODUCTO) is left out entirely.
        BeanToMap toMap = new BeanToMap(acc);
        toMap.addAlias("CMONEDA", "CURRENCY");
        Map<String, Object> map = toMap.toMap();
        assertEquals("I10-001", map.get("CCUENTA"));
        assertEquals(710, map.get("CPERSONA_COMPANIA"));
        assertEquals("USD", map.get("CURRENCY"));
        assertFalse(map.containsKey("CPRODUCTO"));
        Taccount copy = new Taccount();
        copy.setPk(new TaccountKey());
        // The copy includes the key fields, so compareObject holds until the company is changed to
        // 711.
        new BeanCopy(acc, copy).copy();
        assertTrue(BeanManager.compareObject(acc, copy));
        copy.getPk().setCpersona_compania(711);
        assertFalse(BeanManager.compareObject(acc, copy));
        try {
            // A target without a key cannot take "pk.ccuenta", and the exception message is that
            // path.
            new BeanCopy(acc, new Taccount()).copy();
            fail();
        } catch (Exception e) {
            assertEquals("pk.ccuenta", e.getMessage());
        }
    }

    @Test
    public void conversions() throws Exception {
        // A date string becomes a midnight Timestamp or a sql Date; BigDecimal keeps the scale of
        // "1.50", which equals() checks.
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), BeanManager.convertObject("2024-03-05", Timestamp.class));
        assertEquals(java.sql.Date.valueOf("2024-03-05"), BeanManager.convertObject("2024-03-05", java.sql.Date.class));
        assertEquals(new BigDecimal("1.50"), BeanManager.convertObject("1.50", BigDecimal.class));
        // A blank string converts to null, while "1.5" is refused for Integer with
        // IllegalArgumentException rather than truncated.
        assertNull(BeanManager.convertObject(" ", Integer.class));
        try {
            BeanManager.convertObject("1.5", Integer.class);
            fail();
        } catch (IllegalArgumentException e) {
            // no exacto
        }
    }

    @Test
    public void cloneDebugUidAndFitMap() throws Exception {
        Taccount acc = account();
        // The clone has its own key object but equal values.
        Taccount clone = Clonador.clonar(acc);
        assertNotSame(acc.getPk(), clone.getPk());
        assertTrue(BeanManager.compareObject(acc, clone));
        StringWriter log = new StringWriter();
        // Debug writes under the caller's class name, so a logger named after this class sees the
        // "ERROR - message" line and the caller's method name.
        Logger logger = Logger.getLogger(BeansTest.class.getName());
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        logger.addAppender(appender);
        try {
            Debug.imprimirError("I10 fallo");
            Debug.imprimirInformacion();
        } finally {
            logger.removeAppender(appender);
        }
        assertTrue(log.toString(), log.toString().contains("ERROR - I10 fallo"));
        assertTrue(log.toString(), log.toString().contains("BeansTest.cloneDebugUidAndFitMap"));
        // Each Uid call gives a different string with no colons.
        String uid = Uid.getString();
        assertFalse(uid.contains(":"));
        assertNotEquals(uid, Uid.getString());
        FitMap<String, Object> fit = new FitMap<String, Object>();
        List<String> inner = new ArrayList<String>();
        inner.add("a");
        fit.put("list", inner);
        // Clearing a FitMap also empties the list it held.
        fit.clear();
        assertTrue(fit.isEmpty() && inner.isEmpty());
    }
}
