/*
 * JPA entity mapped to TCUENTAS, keyed by the embedded TaccountKey (account number plus company)
 * and carrying six string columns. Besides plain getters and setters it implements the
 * TransportBean copy and factory methods. cloneMe gives a copy that owns a separate key object.
 * createInstance gives a blank bean that already holds an empty key.
 */
package com.torravio.hb.persistence.acco;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Cuentas de los clientes (TCUENTAS).
 */
@Entity
@Table(name = "TCUENTAS")
public class Taccount implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Composite key; its two columns live in TaccountKey, whose equals and hashCode decide when
     * two beans refer to the same row.
     */
    @EmbeddedId
    private TaccountKey pk;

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

    @Column(name = "cmoneda")
    private String cmoneda;

    public Taccount() {
    }

    public TaccountKey getPk() {
        return pk;
    }

    public void setPk(TaccountKey pk) {
        this.pk = pk;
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

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    @Override
    public Object cloneMe() throws Exception {
        // Object.clone makes a shallow copy, so without the next step the copy and this bean would
        // share one key object, and changing the copy's key would change this one too. The String
        // columns can be shared because strings are immutable.
        Taccount copy = (Taccount) clone();
        if (pk != null) {
            copy.pk = (TaccountKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        // The key is created up front so callers can set key fields on the new bean without a null
        // check.
        Taccount bean = new Taccount();
        bean.setPk(new TaccountKey());
        return bean;
    }
}
