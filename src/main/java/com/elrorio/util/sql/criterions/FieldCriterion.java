/*
 * Base for single-value comparisons: subclasses supply the operator, and this class renders the
 * condition and binds its one value with the field's SQL type. For example, GreaterCriterion on a
 * field named price gives price > ?.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Compares a field with one value: <code>name OPERATOR ?</code>.
 */
abstract class FieldCriterion implements Criterion {

    private final Field field;
    private final String operator;
    private final Object value;

    protected FieldCriterion(Field field, String operator, Object value) {
        Assert.notNull(field);
        // The value must be non-null, so comparisons with NULL cannot be expressed this way.
        Assert.notNull(value);
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    public int addTo(PreparedStatement statement, int index) throws SQLException {
        statement.setObject(index, value, field.getType());
        return index + 1;
    }

    public String toString() {
        return field.getName() + ' ' + operator + " ?";
    }

}
