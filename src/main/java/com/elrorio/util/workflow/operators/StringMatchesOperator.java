package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;
import java.util.regex.Pattern;

/**
 * Operator: true when the text matches the regular expression; false if a value is missing.
 */
public final class StringMatchesOperator implements BinaryOperator {

    public Object apply(Object o1, Object o2) {
        if (o1 == null || o2 == null)
            return Boolean.FALSE;
        // The whole text must match: "ab" does not match "a", while ".*a.*" does.
        return Boolean.valueOf(Pattern.compile(o2.toString()).matcher(o1.toString()).matches());
    }

    public String toString() {
        return "matches";
    }
}
