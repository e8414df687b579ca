/*
 * Enumerates the common field names as constants, each turning its own constant name into a
 * lower-case field name.
 */
package com.torravio.common;

public enum KnownCommonFields {
    FDESDE, 
    FHASTA, 
    VERSIONCONTROL, 
    NUMEROMENSAJE, 
    CPERSONA_COMPANIA, 
    CUSUARIO_MODIFICACION, 
    CUSUARIO_INGRESO, 
    FINGRESO, 
    COFICINA_INGRESO, 
    CSUCURSAL_INGRESO, 
    CODIGO, 
    VALOR, 
    _INGRESO_, 
    SEQUENCEMOVEMENT, 
    _AUTOLOTE, 
    FMODIFICACION 
    ;
    
    /**
     * Lower-cases the whole constant name and keeps underscores, so CPERSONA_COMPANIA gives
     * "cpersona_compania" and _INGRESO_ gives "_ingreso_".
     */
    public String getFieldName() {
        return name().toLowerCase();
    }
}
