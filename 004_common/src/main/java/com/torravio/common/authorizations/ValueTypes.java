package com.torravio.common.authorizations;

public enum ValueTypes {
    /**
     * Each constant names a class loaded by reflection in getEvaluateValor; valueOf fails on
     * unknown codes.
     */
    SQL("com.torravio.authorizations.rules.EvaluateQuery"), FIJ(
            "com.torravio.authorizations.rules.EvaluateConstant"), VAR(
            "com.torravio.authorizations.rules.EvaluateVariable"), NOM(
            "com.torravio.authorizations.rules.EvaluateChangeField"), CLA(
            "com.torravio.authorizations.rules.EvaluateClass");
    private String className;

    ValueTypes(String pclassName) {

        this.className = pclassName;

    }

    /**
     * A new evaluator is built on every call.
     */
    public EvaluateValor getEvaluateValor() throws Exception {

        return (EvaluateValor) Class.forName(this.className).newInstance();

    }
}
