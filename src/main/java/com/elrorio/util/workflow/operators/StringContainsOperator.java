package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * Operator: true when the first text contains the second; false if a value is missing.
 */
public final class StringContainsOperator implements BinaryOperator {

    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        // Case matters, and an empty second text is contained in every text.
        return Boolean.valueOf(o1.toString().indexOf(o2.toString()) >= 0);
    }

    public String toString() {
        return "contains";
    }
}
