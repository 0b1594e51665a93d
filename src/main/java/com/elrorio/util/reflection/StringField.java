/*
 * A field type for single-line text whose default value is never null and is the empty string
 * unless one is given.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

/**
 * A text.
 */
public final class StringField implements FieldType {

    private final String defaultValue;

    public StringField() {
        this("");
    }

    public StringField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
