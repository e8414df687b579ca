/*
 * Handles the SQL value type in two steps. analizeValor turns a rule query with {address} markers
 * into executable SQL, placing each marker's Detail value in the text as a quoted literal.
 * obtainValue then runs that SQL through the Hibernate session from Helper and returns each result
 * row as a string.
 */
package com.torravio.common.authorizations;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.hibernate.SQLQuery;

public class EvaluateQuery implements EvaluateValor {

    @Override
    public String analizeValor(String valor, Detail detail) throws Exception {

        Map<String, String> values = new HashMap<String, String>();
        SubstractVariableOfQuery substractVariable = new SubstractVariableOfQuery();
        List<String> variables = substractVariable.substractVariableQuery(valor,
                detail);
        Map<String, String> mapVariable = substractVariable.mapVariables(valor);
        SubstractStringOfQuery substractQuery = new SubstractStringOfQuery();
        // Markers first become :p1, :p2 and so on, so "a = {A} and b = {B}" turns into "a = :p1
        // and b = :p2" before any values are placed.
        String select = substractQuery.substractStringQuery(valor, mapVariable);

        EvaluateVariable evaluateVariable = new EvaluateVariable();
        for (String variable : variables) {
            // Single quotes are doubled so the value stays a SQL literal
            values.put(variable,
                       "'"
                               + evaluateVariable.obtainValue(variable, detail)
                                       .toString().replace("'", "''") + "'");
        }

        // Every occurrence of a placeholder is replaced; "(?!\\d)" keeps ":p1" from matching the
        // start of ":p10".
        for (String variable : mapVariable.keySet()) {
            // For example, with {A} mapped to :p1 and a value of O'Neil, :p1 becomes 'O''Neil';
            // quoteReplacement keeps any $ or \ in the value literal.
            select = select.replaceAll(mapVariable.get(variable) + "(?!\\d)",
                                         Matcher.quoteReplacement(values.get(variable)));
        }

        return select;
    }

    @Override
    public List<String> obtainValue(String query, Detail detail)
            throws Exception {
        // The SQL runs with no bound parameters, because analizeValor has already written the
        // values into the text.
        SQLQuery qry = Helper.getSession().createSQLQuery(query);
        List<Object> resultList = qry.list();
        List<String> stringResultList = new ArrayList<String>();
        for (Object result : resultList) {

            stringResultList.add(result.toString());
        }

        return stringResultList;
    }
}
