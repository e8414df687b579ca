/*
 * JPA entity for TINSTANCIAFLUJO, one row per flow instance, keyed by the id of the message that
 * started it. Besides that key it stores the BPM process id, a finished flag and the active
 * activities, all as strings. Per the field comments the flag is "1" or "0", and each active
 * activity is preceded by "|", so a value like "|A|B" lists two activities.
 */
package com.torravio.hb.persistence.gene;

import com.torravio.common.TransportBean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Instancias de flujo iniciadas en el BPM (TINSTANCIAFLUJO).
 */
@Entity
@Table(name = "TINSTANCIAFLUJO")
public class Tflowinstance implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Id del mensaje que inicio el flujo */
    @Id
    @Column(name = "cmensaje")
    private String pk;

    /** Id del proceso en el BPM */
    @Column(name = "nombreinstancia")
    private String nombreinstancia;

    /** "1" flujo finalizado, "0" en ejecucion */
    @Column(name = "finalizado")
    private String finalizado;

    /** Actividades activas, cada una precedida de "|" */
    @Column(name = "actividadactual")
    private String actividadactual;

    public Tflowinstance() {
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getNombreinstancia() {
        return nombreinstancia;
    }

    public void setNombreinstancia(String nombreinstancia) {
        this.nombreinstancia = nombreinstancia;
    }

    public String getFinalizado() {
        return finalizado;
    }

    public void setFinalizado(String finalizado) {
        this.finalizado = finalizado;
    }

    public String getActividadactual() {
        return actividadactual;
    }

    public void setActividadactual(String actividadactual) {
        this.actividadactual = actividadactual;
    }

    @Override
    public Object cloneMe() throws Exception {
        // All four fields are immutable strings, so the shallow copy is independent of this bean.
        Tflowinstance copy = (Tflowinstance) clone();
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        // There is no key object to prepare here; the string key stays null until it is set.
        Tflowinstance bean = new Tflowinstance();
        return bean;
    }
}
