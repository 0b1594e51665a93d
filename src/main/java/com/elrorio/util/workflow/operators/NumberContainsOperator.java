package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * Operator: true when the decimal digits of the first number contain the second value; false if a value is missing.
 */
public final class NumberContainsOperator implements BinaryOperator {

    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        // Fractions are dropped first: a Double 12.9 reads as 12. 1234 contains " 23 ", since the
        // second value is trimmed.
        return Boolean.valueOf(String.valueOf(Operands.toLong(o1)).indexOf(o2.toString().trim()) >= 0);
    }

    public String toString() {
        return "contains";
    }
}
