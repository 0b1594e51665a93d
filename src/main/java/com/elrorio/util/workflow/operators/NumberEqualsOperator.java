package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * Operator: true when the numbers are equal; false if a value is missing.
 */
public final class NumberEqualsOperator implements BinaryOperator {

    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        // Compared as longs: 3.7 and 3 are equal, and so are the text " 3 " and 3.
        return Boolean.valueOf(Operands.toLong(o1) == Operands.toLong(o2));
    }

    public String toString() {
        return "=";
    }
}
