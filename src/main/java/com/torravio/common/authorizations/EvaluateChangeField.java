/*
 * Handles the NOM value type by answering whether a named field of a Detail was changed from an
 * earlier value, returning the answer as the string "true" or "false".
 */
package com.torravio.common.authorizations;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class EvaluateChangeField implements EvaluateValor {

    public Boolean evaluateChange(Object nameField, Detail detail)
            throws Exception {

        Boolean exitChange = false;
        String nameFieldStr = (String) nameField;
        // The address must resolve to a Field, or the cast throws ClassCastException.
        Field fieldchanged = (Field) detail.getValueByAddress(nameFieldStr);
        // A change counts only when the field had an old value, so a field changed from null
        // yields false.
        if (fieldchanged.isChanged() && fieldchanged.getOldValue() != null) {
            exitChange = true;
        }
        return exitChange;
    }

    @Override
    public String analizeValor(String valor, Detail detail) {
        return valor;
    }

    /**
     * The rule value is the field name; the answer is "true" or "false".
     */
    @Override
    public String obtainValue(String valor, Detail detail) throws Exception {
        return evaluateChange(valor, detail).toString();
    }

}
