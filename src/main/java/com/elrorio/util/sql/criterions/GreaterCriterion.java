package com.elrorio.util.sql.criterions;

import com.elrorio.util.sql.Field;

/**
 * The field is greater than the value: <code>name > ?</code>.
 */
public class GreaterCriterion extends FieldCriterion {

    public GreaterCriterion(Field field, Object value) {
        // Strict: a row whose field equals the value does not match.
        super(field, ">", value);
    }

}
