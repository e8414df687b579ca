/*
 * Evaluates the operands and conditions of authorization rules. A value type code selects an
 * EvaluateValor strategy through ValueTypes, and the output of analizeValor is passed to
 * obtainValue. callFunctionTipoValor reduces that result to one string, obtainHaciaValorForIn
 * keeps a list for IN checks, and the evaluate methods compare the resolved operands.
 */
package com.torravio.common.authorizations;

import com.torravio.common.ComparableObject;
import com.torravio.dto.management.Detail;

import java.util.List;

public class EvaluationRule {

    public String callFunctionTipoValor(String valorType, String valor,
            Detail detail) throws Exception {

        // valueOf throws IllegalArgumentException for any code other than SQL, FIJ, VAR, NOM or
        // CLA.
        ValueTypes valortipo = ValueTypes.valueOf(valorType);
        EvaluateValor evaluation = valortipo.getEvaluateValor();
        String valorEvaluated = evaluation.analizeValor(valor, detail);
        // A List result, as from a SQL query, is reduced to its first element, and an empty list
        // makes get(0) throw.
        if (evaluation.obtainValue(valorEvaluated, detail) instanceof List) {

            List<String> result = (List<String>) evaluation.obtainValue(valorEvaluated,
                                                           detail);
            return result.get(0);
        } else {
            return (String) evaluation.obtainValue(valorEvaluated, detail);
        }
    }

    public List<String> obtainHaciaValorForIn(String valorType, String valor,
            Detail detail) throws Exception {
        ValueTypes valortipo = ValueTypes.valueOf(valorType);
        EvaluateValor evaluation = valortipo.getEvaluateValor();
        String valorEvaluated = evaluation.analizeValor(valor, detail);
        // This cast suits only a strategy that returns a List, such as EvaluateQuery; the
        // String-returning types fail with ClassCastException.
        return (List<String>) evaluation.obtainValue(valorEvaluated,
                                                     detail);

    }

    public Boolean evaluateInRule(Object valordesde, List<Object> valorhacia,
            Detail detail) throws Exception {
        // Membership uses equals, so the types must match: the String "5" is not found in a list
        // that holds the Integer 5.
        return valorhacia.contains(valordesde);
    }

    public Boolean evaluateNotNull(Object valordesde) throws Exception {
        // Yields true for a non-null operand; for null the result stays null rather than false.
        Boolean result = null;
        if (valordesde != null) {
            result = true;
        }
        return result;
    }

    public Boolean evaluateAllRule(Object valordesde, Object valorhacia,
            String condition, Detail detail) throws Exception {
        // An unrecognized condition, including null, falls through every branch and yields false.
        Boolean result = false;
        if ("=".equals(condition)) {
            // Each operator tests the sign of Compare; for example, "<=" holds when Compare
            // returns zero or a negative number.
            result = (ComparableObject.Compare(valordesde, valorhacia).intValue() == 0);
        } else if ("<".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia).intValue() < 0);
        } else if (">".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia).intValue() > 0);
        } else if ("<=".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia).intValue() <= 0);
        } else if (">=".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia).intValue() >= 0);
        } else if ("<>".equals(condition)) {
            result = (ComparableObject.Compare(valordesde, valorhacia).intValue() != 0);
        }

        return result;
    }
}
