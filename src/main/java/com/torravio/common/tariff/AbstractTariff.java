/*
 * Declares the getters a tariff provides: seven BigDecimal amounts and two string values, all for
 * implementations to supply.
 */
package com.torravio.common.tariff;

import java.math.BigDecimal;

public interface AbstractTariff {
  BigDecimal getCobrominimo();
  
  BigDecimal getCobromaximo();
  
  BigDecimal getMontominimo();
  
  BigDecimal getMontomaximo();
  
  BigDecimal getPorcentaje();
  
  BigDecimal getTasa();
  
  String getComando();
  
  BigDecimal getValoradicional();
  
  String getCmoneda();
}
