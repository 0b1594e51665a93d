/*
 * Describes a file field type that holds a default file string, empty unless the caller gives one.
 * The constructor passes the default through Assert.notNull before storing it.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public final class FileField implements FieldType {

    private final String defaultValue;
    public static boolean enabledFlag = false;

    public FileField() {
        this("");
    }

    public FileField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
