/*
 * Turns a date string into a java.sql.Date and shifts it by a day count on the default 360/365
 * base, where each 30 days advance one calendar month.
 */
package com.torravio.common.helper;

import com.torravio.common.BeanManager;

public class ChangeFcontable {
    private ChangeFcontable() throws Exception {
    }

    private static java.sql.Date changeDate(String fecha, int days) throws Exception {
        Dates openingdate = new Dates(BeanManager.convertObject(fecha, java.sql.Date.class));
        openingdate.addDaysBased(days, null);
        return openingdate.getDate();
    }
}
