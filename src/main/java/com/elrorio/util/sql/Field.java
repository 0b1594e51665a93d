package com.elrorio.util.sql;

import com.elrorio.util.Assert;

/**
 * <code>Field</code> is a column of a table: its name and its SQL type
 * (one of <code>java.sql.Types</code>).
 */
public class Field {

    private final String name;
    private final int type;

    public Field(String name, int type) {
        // Only the name is checked; the type is any int and is passed to setObject as the target
        // SQL type.
        Assert.notNull(name);
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return name;
    }

}
