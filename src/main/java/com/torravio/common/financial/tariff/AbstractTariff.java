package com.torravio.common.financial.tariff;

import java.math.BigDecimal;

/**
 * Tariff definition; amount limits and collection limits are kept apart.
 */
public interface AbstractTariff {

    String getCmoneda();

    /**
     * Valor máximo que se podrá cobrar por tarifa
     */
    BigDecimal getCobromaximo();

    /**
     * Valor mínimo que se podrá cobrar por tarifa
     */
    BigDecimal getCobrominimo();

    /**
     * Command as a plain string.
     */
    String getComando();

    BigDecimal getMontomaximo();

    BigDecimal getMontominimo();

    BigDecimal getPorcentaje();
    
    BigDecimal getTasa();

    BigDecimal getValoradicional();
}
