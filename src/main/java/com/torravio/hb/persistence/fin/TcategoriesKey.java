/*
 * Embeddable five-column key for TCATEGORIAS: category, balance group, company, language and an
 * fhasta timestamp. fhasta is exposed through the ManejaHistory interface's getter and setter. It
 * takes part in equals and hashCode like any other column, so rows that differ only in fhasta are
 * distinct keys.
 */
package com.torravio.hb.persistence.fin;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TCATEGORIAS: categoria, grupo de balance, compania, idioma y fecha de caducidad.
 */
@Embeddable
public class TcategoriesKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "categoria")
    private String categoria;

    @Column(name = "cgrupobalance")
    private String cgrupobalance;

    @Column(name = "cpersona_compania")
    private Integer cpersona_compania;

    @Column(name = "cidioma")
    private String cidioma;

    /**
     * Part of the key, so two otherwise equal keys whose timestamps differ, even only in
     * nanoseconds, are not equal.
     */
    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TcategoriesKey() {
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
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
        // Object.clone copies fields by reference. The Strings and the Integer are immutable, but
        // the copy shares the same Timestamp object as this key.
        return clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TcategoriesKey)) {
            return false;
        }
        TcategoriesKey k = (TcategoriesKey) o;
        // Each field is compared with Objects.equals, so null matches only null. fhasta uses
        // Timestamp.equals, which also requires the other value to be a Timestamp.
        return Objects.equals(categoria, k.categoria)
                && Objects.equals(cgrupobalance, k.cgrupobalance)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cidioma, k.cidioma)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields that equals compares, so equal keys always have equal
        // hash codes.
        return Objects.hash(categoria, cgrupobalance, cpersona_compania, cidioma, fhasta);
    }
}
