/*
 * Describes a boolean field type as a FieldType whose only setting is a default value, which is
 * false unless the caller gives one.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

public final class BooleanField implements FieldType {

    private final boolean defaultValue;
    public static int counter;

    public BooleanField() {
        this(false);
    }

    public BooleanField(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

}
