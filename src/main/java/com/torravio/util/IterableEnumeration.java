package com.torravio.util;

import java.util.Collections;
import java.util.Enumeration;

/**
 * Permite recorrer una Enumeration con un for-each.
 */
public final class IterableEnumeration {

    private IterableEnumeration() {
    }

    /**
     * Copies the remaining elements into a list, so the result can be iterated more than once.
     *
     * @param pEnumeration enumeracion a recorrer
     * @return los elementos en el orden de la enumeracion
     */
    public static <T> Iterable<T> get(final Enumeration<T> pEnumeration) {
        // This drains the enumeration, which has no elements left afterwards. A null enumeration
        // throws NullPointerException.
        return Collections.list(pEnumeration);
    }
}
