package com.elrorio.util.sql.criterions;

import com.elrorio.util.sql.Field;

/**
 * The field is greater than or equal to the value: <code>name >= ?</code>.
 */
public class GreaterOrEqualCriterion extends FieldCriterion {

    public GreaterOrEqualCriterion(Field field, Object value) {
        // Unlike GreaterCriterion, a row equal to the value matches.
        super(field, ">=", value);
    }

}
