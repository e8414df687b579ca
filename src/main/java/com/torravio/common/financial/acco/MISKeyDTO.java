/*
 * Describes the key values of an MIS vector as abstract getters that subclasses implement. Each
 * getter is paired with an upper-case String constant naming its key, nine in all. Instances are
 * Serializable.
 */
package com.torravio.common.financial.acco;

import java.io.Serializable;
import java.sql.Date;

/**
 * Clase abstracta diseniada para extraer los valores de llave del 
 * vector MIS.
 */
public abstract class MISKeyDTO implements Serializable 
{
    /**
     * Fixed version id for serialization; changing it breaks reading streams written with the old
     * value.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Each constant equals the upper-cased property name of its matching getter, so CCUENTA pairs
     * with getCcuenta and FCONTABLE with getFcontable.
     */
    public static final String CCUENTA = "CCUENTA";
    public static final String SUBCUENTA = "SUBCUENTA";
    public static final String CTIPOSALDOCATEGORIA = "CTIPOSALDOCATEGORIA";
    public static final String CPERSONA_COMPANIA = "CPERSONA_COMPANIA";
    public static final String FCONTABLE = "FCONTABLE";
    public static final String CGRUPOBALANCE = "CGRUPOBALANCE";
    public static final String CODIGOCONTABLE = "CODIGOCONTABLE";
    public static final String CSUCURSAL = "CSUCURSAL";
    public static final String COFICINA = "COFICINA";
    
    public abstract String getCcuenta();
    
    /**
     * The keys are typed separately: account, category, balance group and accounting code are
     * Strings; subaccount, company, branch and office are Integers; the accounting date is a Date.
     */
    public abstract Integer getSubcuenta();
    
    public abstract String getCtiposaldocategoria();
    
    public abstract Integer getCpersona_compania();
    
    public abstract Date getFcontable();
    
    public abstract String getCgrupobalance();
    
    public abstract String getCodigocontable();

    public abstract Integer getCsucursal();
        
    public abstract Integer getCoficina();
    
}
