/*
 * Describes a directory field type that holds a default directory string, empty unless the caller
 * gives one. The constructor passes the default through Assert.notNull before storing it.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public final class DirectoryField implements FieldType {

    private final String defaultValue;
    public static int counter;

    public DirectoryField() {
        this("");
    }

    public DirectoryField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
