package com.torravio.common.hb;

import java.sql.Timestamp;

/**
 * Esta clase se utiliza como marca, indicar que tabla maneja History
 */
public interface ManejaHistory {
    
    /**
     * Obtiene la fecha superior del rango
     * @return java.sql.Timestamp fecha
     */
    Timestamp getFhasta();

    /**
     * Establece la fecha superior del rango 
     * @param fhasta java.sql.Timestamp fecha
     */
    void setFhasta(Timestamp fhasta);
    
}
