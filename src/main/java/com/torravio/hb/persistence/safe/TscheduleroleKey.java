/*
 * Embedded twelve-column key that combines the role, the company, product and transaction fields,
 * the currency, the weekday and the expiry timestamp. Equality and hashing cover all twelve
 * fields, so two keys share an identity only when every field matches. The expiry is also
 * reachable through the ManejaHistory accessors, like the other history keys.
 */
package com.torravio.hb.persistence.safe;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de THORARIOSROL: rol, compania, datos de producto y transaccion, moneda, dia de la
 * semana (1 domingo .. 7 sabado, como Calendar) y fecha de caducidad.
 */
@Embeddable
public class TscheduleroleKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "crol")
    private Integer crol;

    @Column(name = "cpersona_compania")
    private Integer cpersona_compania;

    @Column(name = "csubsistema")
    private String csubsistema;

    @Column(name = "cgrupoproducto")
    private String cgrupoproducto;

    @Column(name = "cproducto")
    private String cproducto;

    @Column(name = "ctipobanca")
    private String ctipobanca;

    @Column(name = "cestatuscuenta")
    private String cestatuscuenta;

    @Column(name = "ctransaccion")
    private String ctransaccion;

    /**
     * Stored as a String, so "1" and "01" are different versions and therefore different keys.
     */
    @Column(name = "versiontransaccion")
    private String versiontransaccion;

    @Column(name = "cmoneda")
    private String cmoneda;

    /**
     * With the Calendar numbering, Monday is Calendar.MONDAY, which is 2, so a Monday entry
     * carries diasemana 2.
     */
    @Column(name = "diasemana")
    private Integer diasemana;

    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TscheduleroleKey() {
    }

    public Integer getCrol() {
        return crol;
    }

    public void setCrol(Integer crol) {
        this.crol = crol;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCgrupoproducto() {
        return cgrupoproducto;
    }

    public void setCgrupoproducto(String cgrupoproducto) {
        this.cgrupoproducto = cgrupoproducto;
    }

    public String getCproducto() {
        return cproducto;
    }

    public void setCproducto(String cproducto) {
        this.cproducto = cproducto;
    }

    public String getCtipobanca() {
        return ctipobanca;
    }

    public void setCtipobanca(String ctipobanca) {
        this.ctipobanca = ctipobanca;
    }

    public String getCestatuscuenta() {
        return cestatuscuenta;
    }

    public void setCestatuscuenta(String cestatuscuenta) {
        this.cestatuscuenta = cestatuscuenta;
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

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public Integer getDiasemana() {
        return diasemana;
    }

    /**
     * Any Integer is stored, including null. No range check is made here, so a value outside 1 to
     * 7 is kept as given.
     */
    public void setDiasemana(Integer diasemana) {
        this.diasemana = diasemana;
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
        // The Strings and Integers are immutable, so after cloning only the fhasta Timestamp
        // object is shared with the original.
        return clone();
    }

    /**
     * The twelve fields are compared in declaration order with Objects.equals, and the comparison
     * stops at the first mismatch. For example, two keys that agree on everything except cmoneda,
     * "USD" versus "EUR", are not equal, so each currency has its own key. A null matches only a
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TscheduleroleKey)) {
            return false;
        }
        TscheduleroleKey k = (TscheduleroleKey) o;
        return Objects.equals(crol, k.crol)
                && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(cgrupoproducto, k.cgrupoproducto)
                && Objects.equals(cproducto, k.cproducto)
                && Objects.equals(ctipobanca, k.ctipobanca)
                && Objects.equals(cestatuscuenta, k.cestatuscuenta)
                && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion)
                && Objects.equals(cmoneda, k.cmoneda)
                && Objects.equals(diasemana, k.diasemana)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes the same twelve fields that equals compares. Any column added to the key has to be
     * added to both methods, or equal keys could land in different hash buckets.
     */
    @Override
    public int hashCode() {
        return Objects.hash(crol, cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca,
                cestatuscuenta, ctransaccion, versiontransaccion, cmoneda, diasemana, fhasta);
    }
}
