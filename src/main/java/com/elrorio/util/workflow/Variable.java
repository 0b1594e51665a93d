/*
 * An immutable pair of a required name and a value that may be null; Context keys its variables by
 * the name, and toString gives e.g. x=null.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

/**
 * A named value of a {@link Context}.
 */
public class Variable {

    private final String name;
    private final Object value;

    public Variable(String name, Object value) {
        Assert.notNull(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
