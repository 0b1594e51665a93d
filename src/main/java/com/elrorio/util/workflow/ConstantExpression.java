/*
 * Holds a value that compute returns unchanged, whatever the context.
 */
package com.elrorio.util.workflow;

/**
 * An expression that computes to a fixed value.
 */
public class ConstantExpression implements Expression {

    private Object value;

    public ConstantExpression() {
    }

    public ConstantExpression(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object compute(Context context) {
        return value;
    }

    public String toString() {
        // Strings print quoted, other values bare: the text 5 as "5", the number 5 as 5, null as
        // null.
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }
}
