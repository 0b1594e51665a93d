package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;
import java.util.regex.Pattern;

/**
 * Operator: true when the decimal digits of the first number do not match the regular expression; false if a value is missing.
 */
public final class NumberNotMatchOperator implements BinaryOperator {

    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        // A bad pattern throws PatternSyntaxException instead of counting as no match; a null
        // operand gives false, not true.
        return Boolean.valueOf(!Pattern.compile(o2.toString()).matcher(String.valueOf(Operands.toLong(o1))).matches());
    }

    public String toString() {
        return "does not match";
    }
}
