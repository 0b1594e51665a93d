package com.elrorio.util.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <code>Criterion</code> is a condition of a <code>WHERE</code> clause. Its
 * <code>toString()</code> is the SQL of the condition with a <code>?</code> for each
 * value; {@link #addTo} sets these values as statement parameters.
 */
public interface Criterion {

    /**
     * Sets the values of this criterion as parameters of <code>statement</code>,
     * the first at <code>index</code>.
     *
     * @return the index of the next parameter.
     */
    int addTo(PreparedStatement statement, int index) throws SQLException;

}
