package com.torravio.common;

/**
 * Sirve para identificar que el cambio de status de un registro
 * no sera loggeable.
 */
public interface NoChangingLog { }
