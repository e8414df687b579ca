/*
 * Embedded key of company, branch, accounting date and expiry timestamp. Because the accounting
 * date sits in the key, each date of a branch forms its own key, and Tdateaccounting reads its
 * date from this object. Equality and hashing cover all four fields, and the expiry is also
 * exposed through the ManejaHistory accessors.
 */
package com.torravio.hb.persistence.loc;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de tfechascontables: compania, sucursal, fecha contable y fecha de caducidad.
 */
@Embeddable
public class TdateaccountingKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "cpersona_compania")
    private Integer cpersona_compania;

    @Column(name = "csucursal")
    private Integer csucursal;

    /**
     * Date.equals compares the millisecond value. Two Dates for the same day but created with
     * different times of day are therefore different keys.
     */
    @Column(name = "fcontable")
    private Date fcontable;

    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TdateaccountingKey() {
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

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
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
     * All four fields must match. A key whose fcontable is still null equals only another key
     * whose fcontable is also null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TdateaccountingKey)) {
            return false;
        }
        TdateaccountingKey k = (TdateaccountingKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(csucursal, k.csucursal)
                && Objects.equals(fcontable, k.fcontable)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes the same four fields as equals. Any field later added to one of the two methods must
     * be added to the other as well, or equal keys could hash differently.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csucursal, fcontable, fhasta);
    }
}
