package com.torravio.common.hb;

/**
 * Se utiliza para el manejo de tablas expires.
 */
public abstract class AbstractExpire implements Cloneable {

    /**
     * Declared apart from Object.clone so subclasses may throw checked exceptions.
     */
    public abstract Object cloneMe() throws Exception;

    public abstract Object getId();
}
