/*
 * Composite embedded key of constraint name, language code and expiry timestamp, with value
 * equality over all three so that a loaded row can be matched to a key built in code. The expiry
 * is read and written through getFhasta and setFhasta, which implement ManejaHistory. Because
 * fhasta takes part in equality, two keys that differ only in expiry are distinct.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TRESULTADOSRESTRICCIONES: nombre de la restriccion de base de datos, idioma y fecha de caducidad.
 */
@Embeddable
public class TresultconstraintsKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "constraintname")
    private String constraintname;

    @Column(name = "cidioma")
    private String cidioma;

    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TresultconstraintsKey() {
    }

    public TresultconstraintsKey(String constraintname, String cidioma, Timestamp fhasta) {
        this.constraintname = constraintname;
        this.cidioma = cidioma;
        this.fhasta = fhasta;
    }

    public String getConstraintname() {
        return constraintname;
    }

    public void setConstraintname(String constraintname) {
        this.constraintname = constraintname;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    @Override
    public Timestamp getFhasta() {
        return fhasta;
    }

    @Override
    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Copia de la clave, para que el bean clonado no comparta su clave con el original.
     */
    public Object cloneMe() throws Exception {
        return clone();
    }

    /**
     * Each field is compared with Objects.equals, so a null matches only a null: keys ("A", null,
     * t) and ("A", null, t) are equal, while ("A", "ES", t) and ("A", null, t) are not. The
     * instanceof test also accepts subclass instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TresultconstraintsKey)) {
            return false;
        }
        TresultconstraintsKey k = (TresultconstraintsKey) o;
        return Objects.equals(constraintname, k.constraintname)
                && Objects.equals(cidioma, k.cidioma)
                && Objects.equals(fhasta, k.fhasta);
    }

    /**
     * Hashes the same three fields that equals compares, so equal keys always get equal hashes.
     * Changing a field of a key already stored in a hash-based collection leaves it in the wrong
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(constraintname, cidioma, fhasta);
    }
}
