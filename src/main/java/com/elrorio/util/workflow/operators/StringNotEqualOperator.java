package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * Operator: true when the texts differ; false if a value is missing.
 */
public final class StringNotEqualOperator implements BinaryOperator {

    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        // Compares toString forms; case matters. A null operand gives false, not true.
        return Boolean.valueOf(!o1.toString().equals(o2.toString()));
    }

    public String toString() {
        return "!=";
    }
}
