/*
 * JPA entity for TINSTANCIAFLUJOVARIABLES holding one variable of a finished flow per row. Each
 * row is keyed by the starting message id plus the variable name in TflowinstancevariableKey. The
 * value is stored as a LOB Clob, alongside the BPM process id and an ffinalizado date. cloneMe
 * copies the key object, and createInstance returns a bean with an empty key.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.TransportBean;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Variables de un flujo finalizado, guardadas al darlo de baja (TINSTANCIAFLUJOVARIABLES).
 */
@Entity
@Table(name = "TINSTANCIAFLUJOVARIABLES")
public class Tflowinstancevariable implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TflowinstancevariableKey pk;

    /** Valor de la variable como texto */
    @Lob
    @Column(name = "valor")
    private Clob valor;

    /** Id del proceso en el BPM */
    @Column(name = "nombreinstancia")
    private String nombreinstancia;

    /** Fecha de finalizacion del flujo */
    @Column(name = "ffinalizado")
    private Date ffinalizado;

    public Tflowinstancevariable() {
    }

    /**
     * Sets the key, value and process id; ffinalizado is not among the arguments and stays null
     * until setFfinalizado is called.
     */
    public Tflowinstancevariable(TflowinstancevariableKey pk, Clob valor, String nombreinstancia) {
        this.pk = pk;
        this.valor = valor;
        this.nombreinstancia = nombreinstancia;
    }

    public TflowinstancevariableKey getPk() {
        return pk;
    }

    public void setPk(TflowinstancevariableKey pk) {
        this.pk = pk;
    }

    public Clob getValor() {
        return valor;
    }

    public void setValor(Clob valor) {
        this.valor = valor;
    }

    public String getNombreinstancia() {
        return nombreinstancia;
    }

    public void setNombreinstancia(String nombreinstancia) {
        this.nombreinstancia = nombreinstancia;
    }

    public Date getFfinalizado() {
        return ffinalizado;
    }

    public void setFfinalizado(Date ffinalizado) {
        this.ffinalizado = ffinalizado;
    }

    @Override
    public Object cloneMe() throws Exception {
        // The key gets its own clone, but the Clob and the java.sql.Date are copied by reference,
        // so the copy and this bean point to the same Clob and Date objects.
        Tflowinstancevariable copy = (Tflowinstancevariable) clone();
        if (pk != null) {
            copy.pk = (TflowinstancevariableKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tflowinstancevariable bean = new Tflowinstancevariable();
        // The empty key lets the key columns be set directly on the new bean.
        bean.setPk(new TflowinstancevariableKey());
        return bean;
    }
}
