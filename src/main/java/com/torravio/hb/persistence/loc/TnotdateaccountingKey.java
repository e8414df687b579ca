/*
 * Embedded key of company, real start date, real end date and expiry timestamp. Equality and
 * hashing use all four fields, so two periods of the same company with different bounds are
 * distinct keys. Both bounds are stored exactly as set, and this class does not enforce any order
 * between them.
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
 * Clave de TFECHASNOCONTABLES: compania, rango real de fechas y fecha de caducidad.
 */
@Embeddable
public class TnotdateaccountingKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "cpersona_compania")
    private Integer cpersona_compania;

    /**
     * The two bounds are java.sql.Date values, and equals compares them by their millisecond
     * value, so a bound that carries a time of day does not match the same day at midnight.
     */
    @Column(name = "frealdesde")
    private Date frealdesde;

    @Column(name = "frealhasta")
    private Date frealhasta;

    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TnotdateaccountingKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Date getFrealdesde() {
        return frealdesde;
    }

    public void setFrealdesde(Date frealdesde) {
        this.frealdesde = frealdesde;
    }

    public Date getFrealhasta() {
        return frealhasta;
    }

    public void setFrealhasta(Date frealhasta) {
        this.frealhasta = frealhasta;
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
     * For example, (1, d1, d2, t) and (1, d1, d3, t) share company, start date and expiry but
     * differ in end date, so they are not equal. A null field matches only a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TnotdateaccountingKey)) {
            return false;
        }
        TnotdateaccountingKey k = (TnotdateaccountingKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(frealdesde, k.frealdesde)
                && Objects.equals(frealhasta, k.frealhasta)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Same four fields as equals, so keys that are equal always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, frealdesde, frealhasta, fhasta);
    }
}
