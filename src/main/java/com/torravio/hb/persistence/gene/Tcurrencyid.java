/*
 * JPA entity for TMONEDASID whose single field is the currency code used as primary key. cloneMe
 * returns a shallow copy, and createInstance returns a bean with no code set.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Monedas definidas, sin manejo de historia (TMONEDASID).
 */
@Entity
@Table(name = "TMONEDASID")
public class Tcurrencyid implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Codigo de la moneda */
    @Id
    @Column(name = "cmoneda")
    private String pk;

    public Tcurrencyid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    @Override
    public Object cloneMe() throws Exception {
        // With only an immutable String field, the shallow copy shares nothing mutable with this
        // bean.
        Tcurrencyid copy = (Tcurrencyid) clone();
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tcurrencyid bean = new Tcurrencyid();
        return bean;
    }
}
