/*
 * Defines a transport bean for one quota entry, with a paired getter and setter for each value.
 * Amounts are BigDecimal, day counts and the version are Integer, the currency is a String and the
 * payment and due dates are java.sql.Date. Implementers must also provide cloneMe and
 * createInstance, inherited from TransportBean.
 */
package com.torravio.common;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Interface for a quota entry
 */
public interface QuotaBean extends TransportBean {

	BigDecimal getAcciones();
	
	BigDecimal getCapital();
	
	BigDecimal getCapitalreducido();
	
	BigDecimal getCargo();
	
	String getCmoneda();
	
	BigDecimal getComision();

	Date getFpago();
	
	Date getFvencimiento();

	BigDecimal getInteres();

	Integer getNumerodiascalendario();

	Integer getNumerodiasprovision();

	BigDecimal getSeguro();

	/**
	 * VERSIONCONTROL in KnownCommonFields yields "versioncontrol", the same name this property
	 * uses.
	 */
	Integer getVersioncontrol();

	void setAcciones(BigDecimal acciones);

    void setCapital(BigDecimal capital);
    
    void setCapitalreducido(BigDecimal capitalreducido);

    void setCargo(BigDecimal cargo);

    void setCmoneda(String cmoneda);

    void setComision(BigDecimal comision);

    void setFpago(Date fpago);

    void setFvencimiento(Date fvencimiento);

    void setInteres(BigDecimal interes);

    void setNumerodiascalendario(Integer numerodiascalendario);

    void setNumerodiasprovision(Integer numerodiasprovision);

    void setSeguro(BigDecimal seguro);

    void setVersioncontrol(Integer versioncontrol);
}
