/*
 * Entity that maps a company's real date range and expiry, held in TnotdateaccountingKey, to a
 * single fbalance date. cloneMe copies the bean and then its key, so the copy's key is
 * independent, and createInstance returns a bean with an empty key ready to fill.
 */
package com.torravio.hb.persistence.loc;

import com.torravio.common.TransportBean;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Periodos de fechas reales que se reportan con una sola fecha de balance (TFECHASNOCONTABLES).
 */
@Entity
@Table(name = "TFECHASNOCONTABLES")
public class Tnotdateaccounting implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TnotdateaccountingKey pk;

    /** Fecha de balance del periodo */
    @Column(name = "fbalance")
    private Date fbalance;

    public Tnotdateaccounting() {
    }

    public TnotdateaccountingKey getPk() {
        return pk;
    }

    public void setPk(TnotdateaccountingKey pk) {
        this.pk = pk;
    }

    public Date getFbalance() {
        return fbalance;
    }

    public void setFbalance(Date fbalance) {
        this.fbalance = fbalance;
    }

    /**
     * After the shallow clone only the key is copied again. fbalance, a mutable Date, stays shared
     * with the original bean.
     */
    @Override
    public Object cloneMe() throws Exception {
        Tnotdateaccounting copy = (Tnotdateaccounting) clone();
        if (pk != null) {
            copy.pk = (TnotdateaccountingKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tnotdateaccounting bean = new Tnotdateaccounting();
        bean.setPk(new TnotdateaccountingKey());
        return bean;
    }
}
