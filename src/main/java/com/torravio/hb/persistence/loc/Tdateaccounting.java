package com.torravio.hb.persistence.loc;

import com.torravio.common.TransportBean;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Fechas contables de cada sucursal, una fila por fecha (tfechascontables).
 */
@Entity
@Table(name = "tfechascontables")
public class Tdateaccounting implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * fcontable is part of this key, so a branch has one row per accounting date.
     */
    @EmbeddedId
    private TdateaccountingKey pk;

    /**
     * Misma columna que pk.fcontable, solo lectura, para las consultas que la nombran como
     * fcont.fcontable (max, comparaciones). Se escribe a traves de la clave.
     */
    @Column(name = "fcontable", insertable = false, updatable = false)
    private Date fcontable;

    public Tdateaccounting() {
    }

    public TdateaccountingKey getPk() {
        return pk;
    }

    public void setPk(TdateaccountingKey pk) {
        this.pk = pk;
    }

    /**
     * La fecha contable es parte de la clave; se lee de ella para que un bean nuevo, aun no
     * leido de la base, tambien la devuelva.
     */
    public Date getFcontable() {
        // The field is read only when pk is null. Beans from createInstance always have a key, so
        // they get the key's date, which may be null.
        return pk == null ? fcontable : pk.getFcontable();
    }

    /**
     * The key is cloned too, so the copy and the original never share one. A null pk stays null.
     */
    @Override
    public Object cloneMe() throws Exception {
        Tdateaccounting copy = (Tdateaccounting) clone();
        if (pk != null) {
            copy.pk = (TdateaccountingKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tdateaccounting bean = new Tdateaccounting();
        bean.setPk(new TdateaccountingKey());
        return bean;
    }
}
