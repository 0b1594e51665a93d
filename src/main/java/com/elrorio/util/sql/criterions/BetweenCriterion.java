/*
 * Produces an inclusive range condition on one field and binds its two bounds, in order, as
 * parameters of the field's SQL type.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The field lies between two values, both included: <code>name BETWEEN ? AND ?</code>.
 */
public class BetweenCriterion implements Criterion {

    private final Field field;
    private final Object from;
    private final Object to;

    public BetweenCriterion(Field field, Object from, Object to) {
        Assert.notNull(field);
        Assert.notNull(from);
        Assert.notNull(to);
        this.field = field;
        this.from = from;
        this.to = to;
    }

    public int addTo(PreparedStatement statement, int index) throws SQLException {
        statement.setObject(index, from, field.getType());
        statement.setObject(index + 1, to, field.getType());
        // Two placeholders are used, so at index 1 it binds from at 1 and to at 2, then returns 3.
        return index + 2;
    }

    public String toString() {
        return field.getName() + " BETWEEN ? AND ?";
    }

}
