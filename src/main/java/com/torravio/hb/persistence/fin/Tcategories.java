/*
 * JPA entity for TCATEGORIAS whose only state is its embedded composite key. cloneMe copies the
 * key object as well, and createInstance returns a bean with an empty key ready to be filled.
 */
package com.torravio.hb.persistence.fin;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Categorias contables por grupo de balance (TCATEGORIAS).
 */
@Entity
@Table(name = "TCATEGORIAS")
public class Tcategories implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategoriesKey pk;

    public Tcategories() {
    }

    public TcategoriesKey getPk() {
        return pk;
    }

    public void setPk(TcategoriesKey pk) {
        this.pk = pk;
    }

    @Override
    public Object cloneMe() throws Exception {
        // The key is replaced with its own clone so the copy and this bean do not share one key
        // object; a null key is left null.
        Tcategories copy = (Tcategories) clone();
        if (pk != null) {
            copy.pk = (TcategoriesKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tcategories bean = new Tcategories();
        bean.setPk(new TcategoriesKey());
        return bean;
    }
}
