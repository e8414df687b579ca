/*
 * Rebuilds a rule query by replacing each {name} marker with the placeholder that the map assigns
 * to that name, keeping the rest of the text as it is.
 */
package com.torravio.common.authorizations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SubstractStringOfQuery {

    public String substractStringQuery(String valor,
            Map<String, String> variableMap) {
        // Returning the braces as tokens lets the loop tell markers from text: "a={X} and b"
        // yields the tokens "a=", "{", "X", "}" and " and b".
        StringTokenizer partevar = new StringTokenizer(valor, "{}", true);

        List<String> queryList = new ArrayList<String>();

        while (partevar.hasMoreElements()) {
            String parte = (String) partevar.nextElement();
            if (parte.compareTo("{") == 0) {
                String variable = (String) partevar.nextElement();
                queryList.add(variableMap.get(variable));
                // This skips the closing brace, on the assumption that each { is followed by a
                // name and then a }.
                partevar.nextElement();
            } else {
                queryList.add(parte);
            }
        }

        String allQuery = "";

        for (String part : queryList) {
            allQuery = allQuery.concat(part);
        }

        return allQuery;

    }
}
