/*
 * Entity holding a start time, an end time and a maximum amount for each TscheduleroleKey. cloneMe
 * gives a copy that owns its own key, and createInstance gives a blank bean whose empty key is
 * ready to fill.
 */
package com.torravio.hb.persistence.safe;

import com.torravio.common.TransportBean;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Horario y monto maximo permitidos a un rol por transaccion y dia de la semana (THORARIOSROL).
 */
@Entity
@Table(name = "THORARIOSROL")
public class Tschedulerole implements TransportBean, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TscheduleroleKey pk;

    /** Hora inicial, HHmm */
    @Column(name = "horadesde")
    private String horadesde;

    /** Hora final, HHmm */
    @Column(name = "horahasta")
    private String horahasta;

    /** Monto maximo permitido */
    @Column(name = "montomaximo")
    private BigDecimal montomaximo;

    public Tschedulerole() {
    }

    public TscheduleroleKey getPk() {
        return pk;
    }

    public void setPk(TscheduleroleKey pk) {
        this.pk = pk;
    }

    public String getHoradesde() {
        return horadesde;
    }

    /**
     * The value is stored as text exactly as given. Zero-padded HHmm such as "0930" sorts before
     * "1400" as a string, while an unpadded "930" would sort after it.
     */
    public void setHoradesde(String horadesde) {
        this.horadesde = horadesde;
    }

    public String getHorahasta() {
        return horahasta;
    }

    public void setHorahasta(String horahasta) {
        this.horahasta = horahasta;
    }

    public BigDecimal getMontomaximo() {
        return montomaximo;
    }

    /**
     * BigDecimal.equals takes scale into account, so 100 and 100.00 are unequal under equals;
     * compareTo returns 0 for them.
     */
    public void setMontomaximo(BigDecimal montomaximo) {
        this.montomaximo = montomaximo;
    }

    /**
     * The Strings and the BigDecimal are immutable, so the key is the only mutable field that
     * needs its own copy.
     */
    @Override
    public Object cloneMe() throws Exception {
        Tschedulerole copy = (Tschedulerole) clone();
        if (pk != null) {
            copy.pk = (TscheduleroleKey) pk.cloneMe();
        }
        return copy;
    }

    @Override
    public Object createInstance() throws Exception {
        Tschedulerole bean = new Tschedulerole();
        bean.setPk(new TscheduleroleKey());
        return bean;
    }
}
