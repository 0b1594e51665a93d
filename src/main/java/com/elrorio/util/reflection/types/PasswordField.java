/*
 * A field type for masked passwords, holding a non-null default value that is the empty string
 * unless one is given. Its only state is that default.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * A password, shown masked.
 */
public final class PasswordField implements FieldType {

    private final String defaultValue;

    public PasswordField() {
        this("");
    }

    public PasswordField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
