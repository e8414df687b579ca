/*
 * Embedded key of company, branch and expiry timestamp, with equals and hashCode over all three
 * fields. Code typed against ManejaHistory reads and sets the expiry through getFhasta and
 * setFhasta. Because fhasta is part of equality, each expiry value for the same company and branch
 * is a separate key.
 */
package com.torravio.hb.persistence.loc;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TFECHACONTABLESUCURSAL: compania, sucursal y fecha de caducidad.
 */
@Embeddable
public class TaccountingdatebranchKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "cpersona_compania")
    private Integer cpersona_compania;

    @Column(name = "csucursal")
    private Integer csucursal;

    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TaccountingdatebranchKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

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
     * The Integer fields are compared by value through Objects.equals, not by identity. For
     * example, two keys built from separate Integer objects holding company 1000 still match,
     * which == would not guarantee above the Integer cache range.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TaccountingdatebranchKey)) {
            return false;
        }
        TaccountingdatebranchKey k = (TaccountingdatebranchKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(csucursal, k.csucursal)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Uses the same fields as equals, so equal keys hash alike. Inside Objects.hash a null field
     * contributes 0 rather than throwing.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csucursal, fhasta);
    }
}
