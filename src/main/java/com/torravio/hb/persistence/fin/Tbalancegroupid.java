/*
 * JPA entity for TGRUPOSBALANCEID with a plain string primary key, the balance group code, and a
 * usacache flag. Its cloneMe and createInstance implement the TransportBean contract with a
 * shallow copy and a blank bean.
 */
package com.torravio.hb.persistence.fin;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Grupos de balance (TGRUPOSBALANCEID).
 */
@Entity
@Table(name = "TGRUPOSBALANCEID")
public class Tbalancegroupid implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Codigo del grupo de balance */
    @Id
    @Column(name = "cgrupobalance")
    private String pk;

    /** "1" si el grupo se guarda en cache */
    @Column(name = "usacache")
    private String usacache;

    public Tbalancegroupid() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getUsacache() {
        return usacache;
    }

    public void setUsacache(String usacache) {
        this.usacache = usacache;
    }

    @Override
    public Object cloneMe() throws Exception {
        // Here a shallow copy is a full copy, because both fields are immutable strings and there
        // is no separate key object.
        Tbalancegroupid copy = (Tbalancegroupid) clone();
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tbalancegroupid bean = new Tbalancegroupid();
        return bean;
    }
}
