/*
 * Named parameter whose String value, checked with Assert.notNull, is bound at each recorded
 * position.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StringParameter extends NamedParameter {

    private final String value;

    public StringParameter(String name, String value) {
        super(name);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    protected void bindValue(PreparedStatement statement, int index) throws SQLException {
        // Called by NamedParameter.bind once per recorded index.
        statement.setString(index, value);
    }
}
