package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TTRANSACCIONESID: subsistema, transaccion y version. Sus nombres de columna son los
 * de TransactionKey, Helper copia los valores por nombre.
 */
@Embeddable
public class TransactionidKey implements Serializable, Cloneable {

    /**
     * Keep this value fixed. Changing it breaks deserialization of keys serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    @Column(name = "csubsistema")
    private String csubsistema;

    @Column(name = "ctransaccion")
    private String ctransaccion;

    @Column(name = "versiontransaccion")
    private String versiontransaccion;

    /**
     * JPA builds the embedded id through this no-argument constructor.
     */
    public TransactionidKey() {
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    /**
     * Copia de la clave, para que el bean clonado no comparta su clave con el original.
     */
    public Object cloneMe() throws Exception {
        return clone();
    }

    /**
     * Compares only three fields. There is no fhasta and no ManejaHistory, so the key carries no
     * expiry. Values taken from a TransactionKey drop its language and fhasta.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransactionidKey)) {
            return false;
        }
        TransactionidKey k = (TransactionidKey) o;
        return Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion);
    }

    /**
     * Hashes the same three fields as equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(csubsistema, ctransaccion, versiontransaccion);
    }
}
