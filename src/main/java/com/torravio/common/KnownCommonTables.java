/*
 * Enumerates the common table names as constants with no other behaviour.
 */
package com.torravio.common;

public enum KnownCommonTables {
    TFORMATOXML,
    TIDIOMAS,
    FINANCIERO;
}
