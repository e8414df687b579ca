/*
 * Handles the CLA value type: the rule value is a fully qualified class name, which is
 * instantiated reflectively and asked for a value computed from the Detail.
 */
package com.torravio.common.authorizations;

import com.torravio.dto.management.Detail;

public class EvaluateClass implements EvaluateValor {

    @Override
    public String analizeValor(String valor, Detail detail) {
        return valor;
    }

    private static AuthorizationClass getAuthorizationClass(String className)
            throws Exception {

        // Each call creates a new instance through the no-arg constructor, and the class must
        // implement AuthorizationClass or the cast fails.
        return (AuthorizationClass) Class.forName(className).newInstance();

    }

    @Override
    public Object obtainValue(String className, Detail detail)
            throws Exception {
        AuthorizationClass authorizationClass = getAuthorizationClass(className);

        return authorizationClass.obtainValue(detail);
    }
}
