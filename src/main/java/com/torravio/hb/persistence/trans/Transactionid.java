/*
 * Entity for TTRANSACCIONESID, keyed by TransactionidKey and carrying the usacache flag. cloneMe
 * copies the bean and then its key, so the copy's key can change without touching the original,
 * and createInstance returns a bean whose empty key is ready to fill.
 */
package com.torravio.hb.persistence.trans;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Transacciones sin idioma ni vigencia (TTRANSACCIONESID).
 */
@Entity
@Table(name = "TTRANSACCIONESID")
public class Transactionid implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TransactionidKey pk;

    /** "1" si la transaccion se guarda en cache */
    @Column(name = "usacache")
    private String usacache;

    public Transactionid() {
    }

    public TransactionidKey getPk() {
        return pk;
    }

    public void setPk(TransactionidKey pk) {
        this.pk = pk;
    }

    public String getUsacache() {
        return usacache;
    }

    public void setUsacache(String usacache) {
        this.usacache = usacache;
    }

    /**
     * usacache is an immutable String, so the key is the only field that needs its own copy.
     */
    @Override
    public Object cloneMe() throws Exception {
        Transactionid copy = (Transactionid) clone();
        if (pk != null) {
            copy.pk = (TransactionidKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Transactionid bean = new Transactionid();
        bean.setPk(new TransactionidKey());
        return bean;
    }
}
