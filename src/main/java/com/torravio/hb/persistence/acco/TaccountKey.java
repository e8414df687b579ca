/*
 * Embeddable composite key for TCUENTAS made of the account number and the company number.
 * Value-based equals and hashCode make two key objects with the same column values identify the
 * same row.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TCUENTAS: numero de cuenta y compania.
 */
@Embeddable
public class TaccountKey implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Column(name = "ccuenta")
    private String ccuenta;

    @Column(name = "cpersona_compania")
    private Integer cpersona_compania;

    public TaccountKey() {
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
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
        if (!(o instanceof TaccountKey)) {
            return false;
        }
        TaccountKey k = (TaccountKey) o;
        // Objects.equals treats two nulls as equal, so keys with unset fields compare equal to
        // each other.
        return Objects.equals(ccuenta, k.ccuenta)
                && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys get equal hash codes. For
        // example, a key with a null account and company 5 hashes to 31*(31*1+0)+5 = 966.
        return Objects.hash(ccuenta, cpersona_compania);
    }
}
