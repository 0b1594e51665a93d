package com.elrorio.util.workflow;

/**
 * The expression of a statement without condition: it computes to false.
 */
public class NullExpression implements Expression {

    public Object compute(Context context) {
        // A missing condition never holds.
        return Boolean.FALSE;
    }

    public String toString() {
        return "";
    }
}
