package com.elrorio.util.workflow.operators;

/**
 * Conversions of operator operands.
 */
final class Operands {

    private Operands() {
    }

    /**
     * The integral value of a number, or of the decimal text of another value.
     *
     * @throws NumberFormatException if the text is no integer
     */
    static long toLong(Object value) {
        // Fractions are cut toward zero: -2.7 gives -2. Text such as "3.0" throws.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    static boolean toBoolean(Object value) {
        // Only the text "true", in any case and with any surrounding spaces, counts as true; any
        // other text is false.
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.valueOf(value.toString().trim()).booleanValue();
    }
}
