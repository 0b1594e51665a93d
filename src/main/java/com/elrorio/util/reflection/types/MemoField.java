/*
 * A multi-line text field type whose default value must be non-null and is the empty string unless
 * given. Its only state is that default.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * A text of several lines.
 */
public final class MemoField implements FieldType {

    private final String defaultValue;

    public MemoField() {
        this("");
    }

    public MemoField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
