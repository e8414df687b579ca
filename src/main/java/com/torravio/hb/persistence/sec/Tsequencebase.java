/*
 * Entity for one row of TSECUENCIAS, identified directly by its String name rather than by an
 * embedded key. The counter, bounds, step and cycle flag are plain columns. The bean only carries
 * these values and has no logic that advances consecutivo; cloneMe and createInstance supply
 * copies and blank instances.
 */
package com.torravio.hb.persistence.sec;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Secuencias manejadas en tabla, para las bases sin secuencias nativas (TSECUENCIAS).
 */
@Entity
@Table(name = "TSECUENCIAS")
public class Tsequencebase implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Nombre de la secuencia */
    @Id
    @Column(name = "csecuencia")
    private String pk;

    /** Siguiente valor a entregar */
    @Column(name = "consecutivo")
    private Long consecutivo;

    @Column(name = "numeromaximo")
    private Long numeromaximo;

    @Column(name = "numeroinicial")
    private Long numeroinicial;

    @Column(name = "incremento")
    private Integer incremento;

    /** "1" si vuelve a numeroinicial al llegar a numeromaximo */
    @Column(name = "ciclica")
    private String ciclica;

    public Tsequencebase() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Long getConsecutivo() {
        return consecutivo;
    }

    public void setConsecutivo(Long consecutivo) {
        this.consecutivo = consecutivo;
    }

    public Long getNumeromaximo() {
        return numeromaximo;
    }

    public void setNumeromaximo(Long numeromaximo) {
        this.numeromaximo = numeromaximo;
    }

    public Long getNumeroinicial() {
        return numeroinicial;
    }

    public void setNumeroinicial(Long numeroinicial) {
        this.numeroinicial = numeroinicial;
    }

    public Integer getIncremento() {
        return incremento;
    }

    /**
     * incremento is an Integer, while consecutivo and the bounds are Longs. All of them are boxed
     * and may be null, and unboxing a null one throws NullPointerException.
     */
    public void setIncremento(Integer incremento) {
        this.incremento = incremento;
    }

    public String getCiclica() {
        return ciclica;
    }

    public void setCiclica(String ciclica) {
        this.ciclica = ciclica;
    }

    /**
     * Every field is a String, Long or Integer, all immutable, so the shallow clone alone already
     * gives a fully independent copy.
     */
    @Override
    public Object cloneMe() throws Exception {
        Tsequencebase copy = (Tsequencebase) clone();
        return copy;
    }

    /**
     * The id is a plain String, so, unlike the beans with embedded keys, nothing needs to be
     * pre-created and every field starts out null.
     */
    @Override
    public Object createInstance() throws Exception {
        Tsequencebase bean = new Tsequencebase();
        return bean;
    }
}
