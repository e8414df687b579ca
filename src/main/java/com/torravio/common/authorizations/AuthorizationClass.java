/*
 * Contract for the classes that EvaluateClass loads by name to compute a value from a Detail.
 */
package com.torravio.common.authorizations;

import com.torravio.dto.management.Detail;

public interface AuthorizationClass {
    public Object obtainValue(Detail detail) throws Exception;
}
