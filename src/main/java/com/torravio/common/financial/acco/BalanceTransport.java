/*
 * Holds the key attributes of an account balance, together with a new-record flag and an opening
 * balance, all behind plain getters and setters. The attributes are currency, accounting code,
 * balance group, company and client persons, maturity date, term, office, branch, maturity status,
 * balance type and a provisioning marker. The class is abstract but declares no abstract methods,
 * so subclasses inherit these fields and add their own. Setters store values as given, with no
 * checks. The only defaults are newBean true and initBalance zero; every other field starts as
 * null.
 */
package com.torravio.common.financial.acco;

import com.torravio.common.helper.Constant;

import java.math.BigDecimal;
import java.sql.Date;

public abstract class BalanceTransport {
	
    /**
     * Starts true, so an instance counts as new until setNewBean(false) is called.
     */
    private boolean newBean  = true;

    /**
     * Starts as the shared Constant.BD_ZERO; BigDecimal is immutable, so no holder can alter that
     * shared zero through this field.
     */
    private BigDecimal initBalance = Constant.BD_ZERO;

	// Datos Basicos
	private String cmoneda;
	private String codigocontable;
	private String cgrupobalance;

	/**
	 * Integer wrappers rather than int, so these identifiers stay null until set, and callers
	 * unboxing them must handle null.
	 */
	private Integer cpersona_compania;
	private Integer cpersona_cliente;
	
	/**
	 * Uses java.sql.Date, the same date type as QuotaBean and MISKeyDTO.
	 */
	private Date fvencimiento;
	private String codigoplazo;
	private String cgrupocontable;
	
	private Integer cpersona_companiaoficina;
	private Integer coficina;
	private Integer csucursal;
	private String cestatusmaduracion;
	
    private String tipodesaldo;
    private String provisiona;

    public String getTipodesaldo() {
        return tipodesaldo;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCgrupocontable() {
        return cgrupocontable;
    }

    public void setCgrupocontable(String cgrupocontable) {
        this.cgrupocontable = cgrupocontable;
    }

    public String getCmoneda() {
        return cmoneda;
    }

    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String codigocontable) {
        this.codigocontable = codigocontable;
    }

    public String getCodigoplazo() {
        return codigoplazo;
    }

    public void setCodigoplazo(String codigoplazo) {
        this.codigoplazo = codigoplazo;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCpersona_companiaoficina() {
        return cpersona_companiaoficina;
    }

    public void setCpersona_companiaoficina(Integer cpersona_companiaoficina) {
        this.cpersona_companiaoficina = cpersona_companiaoficina;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public String getProvisiona() {
        return provisiona;
    }

    public void setProvisiona(String provisiona) {
        this.provisiona = provisiona;
    }

    public void setTipodesaldo(String tipodesaldo) {
        this.tipodesaldo = tipodesaldo;
    }

	public String getCestatusmaduracion() {
		return cestatusmaduracion;
	}
	
	public void setCestatusmaduracion(String cestatusmaduracion) {
		this.cestatusmaduracion = cestatusmaduracion;
	}

	public boolean isNewBean() {
		return newBean;
	}

	public void setNewBean(boolean newBean) {
		this.newBean = newBean;
	}

	/**
	 * Replaces the zero default; passing null makes getInitBalance return null instead of zero.
	 */
	public void setInitBalance(BigDecimal initBalance) {
		this.initBalance = initBalance;
	}

	public BigDecimal getInitBalance() {
		return initBalance;
	}
}
