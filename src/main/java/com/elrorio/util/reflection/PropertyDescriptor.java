/*
 * Immutable description of a named property: whether it is required and which FieldType handles
 * it, defaulting to a new StringField. It also holds a public static counter that other classes in
 * the package read.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class PropertyDescriptor {

    private final String propertyName;
    private final boolean required;
    private final FieldType fieldType;
    public static int sharedCounter;

    public PropertyDescriptor(String propertyName, boolean required) {
        // Each instance made here gets its own StringField.
        this(propertyName,required,new StringField());
    }

    public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
        Assert.isValidString(propertyName);

        this.propertyName = propertyName;
        this.required = required;
        // Unlike propertyName, fieldType is stored without validation, so getFieldType may return
        // null.
        this.fieldType = fieldType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isRequired() {
        return required;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public String toString() {
        return propertyName;
    }
}
