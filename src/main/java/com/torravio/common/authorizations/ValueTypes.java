/*
 * Maps each rule value type code to the EvaluateValor class that handles it: SQL for queries, FIJ
 * for constants, VAR for Detail addresses, NOM for field changes and CLA for loaded classes.
 */
package com.torravio.common.authorizations;

public enum ValueTypes {
    SQL("com.torravio.common.authorizations.EvaluateQuery"), FIJ(
            "com.torravio.common.authorizations.EvaluateConstant"), VAR(
            "com.torravio.common.authorizations.EvaluateVariable"), NOM(
            "com.torravio.common.authorizations.EvaluateChangeField"), CLA(
            "com.torravio.common.authorizations.EvaluateClass");
    private String className;

    ValueTypes(String pclassName) {

        this.className = pclassName;

    }

    public EvaluateValor getEvaluateValor() throws Exception {

        // Each call creates a new strategy reflectively, so every listed class needs a public
        // no-arg constructor.
        return (EvaluateValor) Class.forName(this.className).newInstance();

    }
}
