/*
 * Embeddable key for TRESULTADOS made of language, result code and an fhasta timestamp, with
 * fhasta reached through the ManejaHistory getter and setter. All three columns take part in
 * equals and hashCode, so the same code and language with a different fhasta form a different key.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.hb.ManejaHistory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Clave de TRESULTADOS: idioma, codigo de resultado y fecha de caducidad.
 */
@Embeddable
public class TresultKey implements Serializable, Cloneable, ManejaHistory {

    private static final long serialVersionUID = 1L;

    @Column(name = "cidioma")
    private String cidioma;

    @Column(name = "cresultado")
    private String cresultado;

    @Column(name = "fhasta")
    private Timestamp fhasta;

    public TresultKey() {
    }

    /**
     * Builds the full key in one call; passing a null fhasta leaves that part of the key unset.
     */
    public TresultKey(String cidioma, String cresultado, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cresultado = cresultado;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public String getCresultado() {
        return cresultado;
    }

    public void setCresultado(String cresultado) {
        this.cresultado = cresultado;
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
        // The clone shares the same Timestamp object for fhasta; the two Strings are immutable.
        return clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TresultKey)) {
            return false;
        }
        TresultKey k = (TresultKey) o;
        // fhasta is compared with Timestamp.equals, so timestamps that differ only in nanoseconds
        // make different keys.
        return Objects.equals(cidioma, k.cidioma) && Objects.equals(cresultado, k.cresultado)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        // Covers the same three fields as equals, so equal keys always hash alike.
        return Objects.hash(cidioma, cresultado, fhasta);
    }
}
