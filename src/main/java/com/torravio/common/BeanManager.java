package com.torravio.common;

import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sql.rowset.serial.SerialClob;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Lectura y escritura de propiedades de beans por rutas con puntos (p.e. "pk.fhasta"),
 * conversion de valores entre los tipos de los mensajes y de la base, y comparacion de beans.
 */
public final class BeanManager {

    /**
     * Rutas que no cuentan al comparar dos versiones de un bean historico: fdesde y pk.fhasta
     * cambian con cada version y versioncontrol lo maneja Hibernate.
     */
    private static final Set<String> IGNORED_PATHS = new HashSet<String>(Arrays.asList(
            "fdesde", "pk.fhasta", "versioncontrol"));

    /** Propiedades que no son datos del bean. */
    private static final Set<String> IGNORED_NAMES = new HashSet<String>(Arrays.asList(
            "class", "hashValue"));

    private BeanManager() {
    }

    /**
     * @param pBean Bean
     * @param pProperty Ruta de la propiedad, p.e. "pk.cpersona_compania"
     * @return Valor de la propiedad
     * @throws Exception Si la propiedad no existe o un bean intermedio es null
     */
    public static Object getBeanAttributeValue(Object pBean, String pProperty) throws Exception {
        return PropertyUtils.getNestedProperty(pBean, pProperty);
    }

    /**
     * Asigna el valor convirtiendolo al tipo de la propiedad cuando hace falta.
     * @see #setBeanAttributeValue(Object, String, Object, boolean)
     */
    public static void setBeanAttributeValue(Object pBean, String pProperty, Object pValue) throws Exception {
        setBeanAttributeValue(pBean, pProperty, pValue, true);
    }

    /**
     * @param pBean Bean
     * @param pProperty Ruta de la propiedad, p.e. "pk.fhasta"
     * @param pValue Valor
     * @param pConvert true: un valor que no es del tipo de la propiedad se convierte con
     *            {@link #convertObject(Object, Class)} (p.e. "12" a Integer); false: se asigna tal cual
     * @throws Exception Si la propiedad no existe o no se puede escribir o convertir
     */
    public static void setBeanAttributeValue(Object pBean, String pProperty, Object pValue, boolean pConvert)
            throws Exception {
        Object value = pValue;
        if (pConvert && value != null) {
            Class<?> type = PropertyUtils.getPropertyType(pBean, pProperty);
            if (type != null) {
                // Primitive property types become their wrappers, so an int property and the value
                // "12" reach the Integer branch and store Integer 12.
                Class<?> target = wrapper(type);
                if (!target.isInstance(value)) {
                    value = convertObject(value, target);
                }
            }
        }
        PropertyUtils.setNestedProperty(pBean, pProperty, value);
    }

    /**
     * Convierte un valor entre String, Clob, Timestamp, java.sql.Date, Integer, Long y
     * BigDecimal; un Blob se lee como byte[]. Null queda null y un valor que ya es del tipo se
     * devuelve igual. Las fechas en texto van como "yyyy-MM-dd" o "yyyy-MM-dd HH:mm:ss[.f]"; un
     * texto vacio es null salvo para String.
     * @param pValue Valor
     * @param pType Tipo deseado
     * @return El valor convertido
     * @throws IllegalArgumentException Si la conversion no es posible
     */
    @SuppressWarnings("unchecked")
    public static <T> T convertObject(Object pValue, Class<T> pType) {
        // A value that already has the target type is returned as the same object, without a copy.
        if (pValue == null || pType.isInstance(pValue)) {
            return (T) pValue;
        }
        try {
            Object value = pValue;
            // Los lob se leen primero: su contenido es lo que se convierte
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                // JDBC lob positions start at 1, so this reads the whole content.
                value = clob.getSubString(1, (int) clob.length());
            } else if (value instanceof Blob) {
                Blob blob = (Blob) value;
                value = blob.getBytes(1, (int) blob.length());
            }
            if (pType.isInstance(value)) {
                return (T) value;
            }
            // String and Clob targets are handled before the blank check, so "" stays "" for them.
            if (pType == String.class) {
                return (T) toText(value);
            }
            if (pType == Clob.class) {
                return (T) new SerialClob(toText(value).toCharArray());
            }
            // Blank text for any other target is null, e.g. "  " to Integer gives null, not an
            // error.
            if (value instanceof String && ((String) value).trim().length() == 0) {
                return null;
            }
            if (pType == Timestamp.class) {
                return (T) toTimestamp(value);
            }
            if (pType == java.sql.Date.class) {
                // Exactly 10 characters is taken as "yyyy-MM-dd"; longer text goes through
                // toTimestamp and keeps its time of day in the milliseconds.
                if (value instanceof String && ((String) value).trim().length() == 10) {
                    return (T) java.sql.Date.valueOf(((String) value).trim());
                }
                return (T) new java.sql.Date(toTimestamp(value).getTime());
            }
            if (pType == BigDecimal.class) {
                return (T) toBigDecimal(value);
            }
            if (pType == Integer.class) {
                // intValueExact accepts "12.0" as 12, but "12.5" or a value beyond int range
                // throws ArithmeticException, reported as IllegalArgumentException below.
                return (T) Integer.valueOf(toBigDecimal(value).intValueExact());
            }
            if (pType == Long.class) {
                return (T) Long.valueOf(toBigDecimal(value).longValueExact());
            }
        } catch (SQLException e) {
            throw new IllegalArgumentException("NO SE PUEDE LEER EL VALOR PARA CONVERTIRLO A " + pType.getName(), e);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("NO SE PUEDE CONVERTIR " + pValue + " A " + pType.getName(), e);
        }
        // Reached for any target outside the listed types, e.g. Boolean.
        throw new IllegalArgumentException("CONVERSION NO SOPORTADA DE " + pValue.getClass().getName() + " A "
                + pType.getName());
    }

    /**
     * Compara dos beans propiedad por propiedad (las de lectura y escritura); los beans anidados,
     * como pk, se comparan igual. No cuentan fdesde, pk.fhasta ni versioncontrol, para que la
     * version nueva de un bean historico sin cambios sea igual a la guardada.
     * @return true si todas las propiedades tienen valores iguales
     * @throws Exception Si no se puede leer una propiedad
     */
    public static boolean compareObject(Object pBean1, Object pBean2) throws Exception {
        return compareBeans(pBean1, pBean2, "");
    }

    private static boolean compareBeans(Object pBean1, Object pBean2, String pPrefix) throws Exception {
        if (pBean1 == pBean2) {
            return true;
        }
        if (pBean1 == null || pBean2 == null) {
            return false;
        }
        // Hibernate puede entregar un proxy (subclase) del mismo bean
        if (!pBean1.getClass().isInstance(pBean2) && !pBean2.getClass().isInstance(pBean1)) {
            return false;
        }
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(pBean1)) {
            String path = pPrefix + pd.getName();
            // IGNORED_PATHS matches the full path, so only pk.fhasta is skipped; a top-level
            // fhasta is still compared.
            if (pd.getReadMethod() == null || pd.getWriteMethod() == null || IGNORED_NAMES.contains(pd.getName())
                    || IGNORED_PATHS.contains(path)) {
                continue;
            }
            Object v1 = PropertyUtils.getSimpleProperty(pBean1, pd.getName());
            Object v2 = PropertyUtils.getSimpleProperty(pBean2, pd.getName());
            if (!sameValue(v1, v2, path)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object v1, Object v2, String pPath) throws Exception {
        if (v1 == null || v2 == null) {
            return v1 == v2;
        }
        if (v1 instanceof BigDecimal && v2 instanceof BigDecimal) {
            // compareTo ignores scale, so 1.0 and 1.00 are equal here, while equals would differ.
            return ((BigDecimal) v1).compareTo((BigDecimal) v2) == 0;
        }
        if (v1 instanceof java.util.Date && v2 instanceof java.util.Date) {
            // Date and Timestamp holding the same instant are equal; Timestamp nanoseconds below
            // one millisecond are not compared.
            return ((java.util.Date) v1).getTime() == ((java.util.Date) v2).getTime();
        }
        if (v1 instanceof Clob || v1 instanceof Blob) {
            Class<?> type = v1 instanceof Clob ? String.class : byte[].class;
            // v2 is converted to the same type; a String v2 is already a String and comes back
            // unchanged.
            return sameValue(convertObject(v1, type), convertObject(v2, type), pPath);
        }
        if (v1.getClass().isArray() && v2.getClass().isArray()) {
            // Wrapping both arrays lets deepEquals compare primitive arrays such as byte[] element
            // by element.
            return Arrays.deepEquals(new Object[] {v1}, new Object[] {v2});
        }
        if (v1.equals(v2)) {
            return true;
        }
        // Un bean anidado (p.e. la clave) sin equals, o que difiere solo en lo ignorado
        if (isBean(v1) && v1.getClass() == v2.getClass()) {
            return compareBeans(v1, v2, pPath + ".");
        }
        return false;
    }

    private static boolean isBean(Object pValue) {
        String name = pValue.getClass().getName();
        // Classes under java. and javax. count as plain values and are never compared field by
        // field.
        return !(pValue instanceof Number || pValue instanceof CharSequence || pValue instanceof Boolean
                || pValue instanceof Character || pValue.getClass().isEnum() || name.startsWith("java.")
                || name.startsWith("javax."));
    }

    private static String toText(Object pValue) {
        if (pValue instanceof byte[]) {
            // Bytes are always decoded as UTF-8, whatever the platform default charset is.
            return new String((byte[]) pValue, StandardCharsets.UTF_8);
        }
        return String.valueOf(pValue);
    }

    private static Timestamp toTimestamp(Object pValue) {
        if (pValue instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) pValue).getTime());
        }
        if (pValue instanceof Number) {
            // A number is taken as epoch milliseconds.
            return new Timestamp(((Number) pValue).longValue());
        }
        String text = pValue.toString().trim();
        if (text.length() == 10) {
            // A date alone becomes midnight, since Timestamp.valueOf needs "yyyy-MM-dd HH:mm:ss".
            text = text + " 00:00:00";
        }
        return Timestamp.valueOf(text);
    }

    private static BigDecimal toBigDecimal(Object pValue) {
        if (pValue instanceof BigDecimal) {
            return (BigDecimal) pValue;
        }
        if (pValue instanceof Number || pValue instanceof String) {
            return new BigDecimal(pValue.toString().trim());
        }
        throw new IllegalArgumentException("NO ES UN NUMERO: " + pValue.getClass().getName());
    }

    private static Class<?> wrapper(Class<?> pType) {
        // int.class gives Integer.class; reference types come back unchanged.
        return MethodType.methodType(pType).wrap().returnType();
    }
}
