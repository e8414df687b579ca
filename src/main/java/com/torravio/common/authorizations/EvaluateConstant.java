/*
 * Handles the FIJ value type: the rule value is a literal, and both methods return it unchanged.
 */
package com.torravio.common.authorizations;

import com.torravio.dto.management.Detail;

public class EvaluateConstant implements EvaluateValor {

    @Override
    public String analizeValor(String valor, Detail detail) {
        return valor;
    }

    @Override
    public String obtainValue(String value, Detail detail) {
        return value;
    }
}
