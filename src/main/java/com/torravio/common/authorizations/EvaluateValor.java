/*
 * Strategy for one rule value type: analizeValor prepares the raw value, and obtainValue resolves
 * that prepared form.
 */
package com.torravio.common.authorizations;

import com.torravio.dto.management.Detail;

public interface EvaluateValor {
    public String analizeValor(String valor, Detail detail) throws Exception;

    public Object obtainValue(String valor, Detail detail) throws Exception;
}
