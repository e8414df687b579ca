/*
 * Versioned entity keyed by TransactionKey: the key carries the expiry timestamp, and fdesde here
 * carries the start of validity. getId exposes the embedded key as the generic identifier, cloneMe
 * copies the bean and then its key, and createInstance returns a bean with an empty key.
 */
package com.torravio.hb.persistence.trans;

import com.torravio.common.TransportBean;
import com.torravio.common.hb.AbstractExpire;
import com.torravio.common.hb.AbstractId;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Transacciones por idioma, con historia (TTRANSACCIONES). Su tabla id es Transactionid.
 */
@Entity
@Table(name = "TTRANSACCIONES")
public class Transaction extends AbstractExpire implements TransportBean, AbstractId, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TransactionKey pk;

    /** Inicio de vigencia de la version */
    @Column(name = "fdesde")
    private Timestamp fdesde;

    @Column(name = "descripcion")
    private String descripcion;

    public Transaction() {
    }

    public TransactionKey getPk() {
        return pk;
    }

    public void setPk(TransactionKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Returns the key object itself rather than a copy, so changes made through the returned
     * object reach this bean's key.
     */
    @Override
    public Object getId() {
        return pk;
    }

    /**
     * The key gets its own copy, while the fdesde Timestamp stays shared with the original and
     * descripcion is an immutable String.
     */
    @Override
    public Object cloneMe() throws Exception {
        Transaction copy = (Transaction) clone();
        if (pk != null) {
            copy.pk = (TransactionKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Transaction bean = new Transaction();
        bean.setPk(new TransactionKey());
        return bean;
    }
}
