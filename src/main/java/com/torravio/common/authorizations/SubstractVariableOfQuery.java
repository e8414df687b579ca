/*
 * Scans a rule query for {name} markers by splitting on braces and keeping the braces as tokens.
 * One method lists the names in order of appearance, including duplicates, and the other assigns
 * them the placeholders :p1, :p2 and so on.
 */
package com.torravio.common.authorizations;

import com.torravio.dto.management.Detail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SubstractVariableOfQuery {

    public List<String> substractVariableQuery(String valor, Detail detail) {
        StringTokenizer parteSql = new StringTokenizer(valor, "{}", true);

        List<String> variableList = new ArrayList<String>();

        while (parteSql.hasMoreElements()) {
            String parte = (String) parteSql.nextElement();
            if (parte.compareTo("{") == 0) {
                // The token after an opening brace is taken as the name, and the closing brace is
                // read later as plain text and ignored.
                variableList.add((String) parteSql.nextElement());
            }
        }
        return variableList;

    }

    public Map<String, String> mapVariables(String valor) {
        StringTokenizer parteSql = new StringTokenizer(valor, "{}", true);
        int j = 1;

        Map<String, String> mapVariable = new HashMap<String, String>();

        while (parteSql.hasMoreElements()) {
            String parte = (String) parteSql.nextElement();
            if (parte.compareTo("{") == 0) {
                // A repeated name keeps the placeholder of its last occurrence while the counter
                // still advances, so in "{A}{B}{A}" A gets :p3 and B gets :p2.
                mapVariable.put((String) parteSql.nextElement(), ":p" + j);
                j++;
            }
        }
        return mapVariable;
    }
}
