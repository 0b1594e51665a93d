package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * Operator: true when the truth values differ; false if a value is missing.
 */
public final class BooleanNotEqualOperator implements BinaryOperator {

    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        // Not the inverse of BooleanEqualsOperator: with a null operand both return false.
        return Boolean.valueOf(Operands.toBoolean(o1) != Operands.toBoolean(o2));
    }

    public String toString() {
        return "!=";
    }
}
