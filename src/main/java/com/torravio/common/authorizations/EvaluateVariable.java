/*
 * Handles the VAR value type: the rule value is an address in the Detail, and the value stored
 * there is returned as text.
 */
package com.torravio.common.authorizations;

import com.torravio.dto.management.Detail;

public class EvaluateVariable implements EvaluateValor {

    @Override
    public String analizeValor(String valor, Detail detail) {
        return valor;
    }

    @Override
    public String obtainValue(String valor, Detail detail) throws Exception {
        return detail.getValueByAddress(valor).toString();
    }
}
