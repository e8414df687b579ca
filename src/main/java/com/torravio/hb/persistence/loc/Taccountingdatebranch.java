/*
 * Entity holding one fcontable date for each TaccountingdatebranchKey. Its two overridden bean
 * operations work as a pair: cloneMe produces a copy that owns its own key, and createInstance
 * produces a blank bean whose key object already exists.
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
 * Fecha contable vigente de cada sucursal (TFECHACONTABLESUCURSAL).
 */
@Entity
@Table(name = "TFECHACONTABLESUCURSAL")
public class Taccountingdatebranch implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaccountingdatebranchKey pk;

    /** Fecha contable de la sucursal */
    @Column(name = "fcontable")
    private Date fcontable;

    public Taccountingdatebranch() {
    }

    public TaccountingdatebranchKey getPk() {
        return pk;
    }

    public void setPk(TaccountingdatebranchKey pk) {
        this.pk = pk;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    /**
     * Object.clone copies references, so the key is replaced with its own clone afterwards. A null
     * key stays null in the copy, and the fcontable Date is still shared with the original.
     */
    @Override
    public Object cloneMe() throws Exception {
        Taccountingdatebranch copy = (Taccountingdatebranch) clone();
        if (pk != null) {
            copy.pk = (TaccountingdatebranchKey) pk.cloneMe();
        }
        return copy;
    }

    /**
     * The key is created up front, so callers can fill key fields through getPk() without a null
     * check.
     */
    @Override
    public Object createInstance() throws Exception {
        Taccountingdatebranch bean = new Taccountingdatebranch();
        bean.setPk(new TaccountingdatebranchKey());
        return bean;
    }
}
