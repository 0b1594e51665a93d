/*
 * Describes a path field type that holds a default path string, empty unless given. The
 * constructor passes it through Assert.notNull.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public final class PathField implements FieldType {

    private final String defaultValue;

    public PathField() {
        this("");
    }

    public PathField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
