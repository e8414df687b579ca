/*
 * Embeddable two-column key for TINSTANCIAFLUJOVARIABLES: the id of the message that started the
 * flow and the variable name. Equality and hashing use both columns, so one message id can pair
 * with many variable names and a variable name can repeat under different message ids.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TINSTANCIAFLUJOVARIABLES: id del mensaje que inicio el flujo y nombre de la variable.
 */
@Embeddable
public class TflowinstancevariableKey implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Column(name = "cmensaje")
    private String cmensaje;

    @Column(name = "nombrevariable")
    private String nombrevariable;

    public TflowinstancevariableKey() {
    }

    /**
     * Builds a complete key in one step, as an alternative to the no-argument constructor followed
     * by two setters.
     */
    public TflowinstancevariableKey(String cmensaje, String nombrevariable) {
        this.cmensaje = cmensaje;
        this.nombrevariable = nombrevariable;
    }

    public String getCmensaje() {
        return cmensaje;
    }

    public void setCmensaje(String cmensaje) {
        this.cmensaje = cmensaje;
    }

    public String getNombrevariable() {
        return nombrevariable;
    }

    public void setNombrevariable(String nombrevariable) {
        this.nombrevariable = nombrevariable;
    }

    /**
     * Copia de la clave, para que el bean clonado no comparta su clave con el original.
     */
    public Object cloneMe() throws Exception {
        return clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TflowinstancevariableKey)) {
            return false;
        }
        TflowinstancevariableKey k = (TflowinstancevariableKey) o;
        // Variable names are compared with case-sensitive String equality, so "Total" and "total"
        // give different keys; nulls match only nulls.
        return Objects.equals(cmensaje, k.cmensaje)
                && Objects.equals(nombrevariable, k.nombrevariable);
    }

    @Override
    public int hashCode() {
        // For example, a key with both fields null hashes to 31*(31*1+0)+0 = 961, the same for
        // every such key.
        return Objects.hash(cmensaje, nombrevariable);
    }
}
