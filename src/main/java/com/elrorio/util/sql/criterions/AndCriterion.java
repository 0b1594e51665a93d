/*
 * Joins two criteria so that both must hold.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Both criteria hold: <code>(first) AND (second)</code>.
 */
public class AndCriterion implements Criterion {

    private final Criterion first;
    private final Criterion second;

    public AndCriterion(Criterion first, Criterion second) {
        Assert.notNull(first);
        Assert.notNull(second);
        this.first = first;
        this.second = second;
    }

    public int addTo(PreparedStatement statement, int index) throws SQLException {
        // The first criterion binds from index and returns the next free index for the second,
        // matching the order of placeholders in toString. For example, a BETWEEN at 1 uses 1 and 2
        // and hands 3 to the second.
        return second.addTo(statement, first.addTo(statement, index));
    }

    public String toString() {
        // The parentheses keep each side's own precedence intact.
        return "(" + first + ") AND (" + second + ")";
    }

}
