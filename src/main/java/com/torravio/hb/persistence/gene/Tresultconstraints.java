/*
 * JPA entity for TRESULTADOSRESTRICCIONES that maps a TresultconstraintsKey to a user message
 * which, per its field comment, replaces a database constraint error. It implements the
 * TransportBean copy and factory methods: it copies the key object on clone and supplies an empty
 * key on creation.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Mensajes de usuario para las restricciones de base de datos (TRESULTADOSRESTRICCIONES).
 */
@Entity
@Table(name = "TRESULTADOSRESTRICCIONES")
public class Tresultconstraints implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TresultconstraintsKey pk;

    /** Mensaje que reemplaza al error de la restriccion */
    @Column(name = "descripcion")
    private String descripcion;

    public Tresultconstraints() {
    }

    public TresultconstraintsKey getPk() {
        return pk;
    }

    public void setPk(TresultconstraintsKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    @Override
    public Object cloneMe() throws Exception {
        // A shallow clone comes first; then the key is replaced with whatever the key's own
        // cloneMe returns, and a null key stays null.
        Tresultconstraints copy = (Tresultconstraints) clone();
        if (pk != null) {
            copy.pk = (TresultconstraintsKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tresultconstraints bean = new Tresultconstraints();
        // The bean comes with an empty key rather than a null one, so key fields can be set right
        // away.
        bean.setPk(new TresultconstraintsKey());
        return bean;
    }
}
