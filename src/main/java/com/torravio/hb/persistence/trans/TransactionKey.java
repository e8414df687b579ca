/*
 * Embedded key of language, subsystem, transaction code, version and expiry timestamp. Its
 * csubsistema, ctransaccion and versiontransaccion columns have the same names as those in
 * TransactionidKey. Equality and hashing cover all five fields, so the same transaction in two
 * languages, or with two expiry timestamps, forms two distinct keys.
 */
package com.torravio.hb.persistence.trans;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TTRANSACCIONES: idioma, subsistema, transaccion, version y fecha de caducidad.
 */
@Embeddable
public class TransactionKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "cidioma")
    private String cidioma;

    @Column(name = "csubsistema")
    private String csubsistema;

    @Column(name = "ctransaccion")
    private String ctransaccion;

    @Column(name = "versiontransaccion")
    private String versiontransaccion;

    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TransactionKey() {
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    /**
     * Timestamp.equals also compares nanoseconds. Two expiries with the same milliseconds but
     * different nanos are unequal, so a key built from a truncated timestamp will not match one
     * that holds full precision.
     */
    @Override
    public Timestamp getFhasta() {
        return fhasta;
    }

    @Override
    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Copia de la clave, para que el bean clonado no comparta su clave con el original.
     */
    public Object cloneMe() throws Exception {
        return clone();
    }

    /**
     * For example, keys that are identical except that cidioma is "ES" in one and "EN" in the
     * other are not equal. A null field matches only a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransactionKey)) {
            return false;
        }
        TransactionKey k = (TransactionKey) o;
        return Objects.equals(cidioma, k.cidioma)
                && Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes the same five fields as equals, so keys that are equal always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta);
    }
}
