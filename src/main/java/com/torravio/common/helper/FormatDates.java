package com.torravio.common.helper;

import com.torravio.common.ApplicationDates;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Formatos de fecha con los que viajan las fechas en los mensajes.
 */
public final class FormatDates {

    /** Formato de transporte de una fecha. */
    public static final String TRANSPORT_DATE = "yyyy-MM-dd";

    /** Formato de transporte de una fecha con hora. */
    public static final String TRANSPORT_DATETIME = "yyyy-MM-dd HH:mm:ss.S";

    /** Formato de la clave de particion: anio y mes. */
    public static final String FPARTITION = "yyyyMM";

    private static final FormatDates INSTANCE = new FormatDates();

    private FormatDates() {
    }

    public static FormatDates getInstance() {
        return INSTANCE;
    }

    /**
     * SimpleDateFormat no es seguro entre hilos, por eso cada llamada entrega uno nuevo.
     * @return Formato "yyyy-MM-dd" no permisivo
     */
    public SimpleDateFormat getTransportDateFormat() {
        return strict(TRANSPORT_DATE);
    }

    /**
     * @return Formato "yyyy-MM-dd HH:mm:ss.S" no permisivo
     */
    public SimpleDateFormat getTransportDatetimeFormat() {
        return strict(TRANSPORT_DATETIME);
    }

    /**
     * @param pTimestamp Fecha a partir de la cual se calcula la particion
     * @return Clave de particion "yyyyMM", p.e. "202403"
     */
    public static String formatFPartition(Timestamp pTimestamp) {
        // A new formatter is built per call because SimpleDateFormat keeps mutable state. The year
        // and month come from the default time zone.
        return new SimpleDateFormat(FPARTITION).format(pTimestamp);
    }

    /**
     * @return Fecha de caducidad por defecto, la de {@link ApplicationDates#DEFAULT_EXPIRY_TIMESTAMP}
     */
    public static Timestamp getDefaultExpiryTimestamp() {
        return ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
    }

    private static SimpleDateFormat strict(String pPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pPattern);
        // Non-lenient parsing rejects out-of-range fields such as "2024-02-30" instead of rolling
        // them into the next month.
        sdf.setLenient(false);
        return sdf;
    }
}
