package com.elrorio.util.sql.criterions;

import com.elrorio.util.sql.Field;

/**
 * The field is less than or equal to the value: <code>name <= ?</code>.
 */
public class LessOrEqualCriterion extends FieldCriterion {

    public LessOrEqualCriterion(Field field, Object value) {
        // A row whose field equals the value also matches.
        super(field, "<=", value);
    }

}
