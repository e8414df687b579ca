/*
 * JPA entity for TRESULTADOS that maps a key of language, result code and fhasta (TresultKey) to a
 * user message text. Per the field comment the text serves as a MessageFormat pattern, so
 * placeholders such as {0} are filled in by whoever formats it. cloneMe copies the key object, and
 * createInstance returns a bean with an empty key.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Mensajes de usuario por codigo de resultado e idioma (TRESULTADOS).
 */
@Entity
@Table(name = "TRESULTADOS")
public class Tresult implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TresultKey pk;

    /** Texto del mensaje, usado como patron de MessageFormat */
    @Column(name = "descripcion")
    private String descripcion;

    public Tresult() {
    }

    public TresultKey getPk() {
        return pk;
    }

    public void setPk(TresultKey pk) {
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
        // Cloning the key keeps the copy from sharing a key object with this bean; descripcion is
        // an immutable String and can be shared.
        Tresult copy = (Tresult) clone();
        if (pk != null) {
            copy.pk = (TresultKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tresult bean = new Tresult();
        bean.setPk(new TresultKey());
        return bean;
    }
}
