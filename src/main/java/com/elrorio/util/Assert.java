package com.elrorio.util;

import java.util.Collection;

/**
 * Argument and state checks. A failed argument check throws IllegalArgumentException,
 * a failed state check IllegalStateException.
 */
public final class Assert {

    /**
     * Only static checks; never instantiated.
     */
    private Assert() {}

    public static void notNull(Object value) {
        notNull(value, "value is null");
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isValidString(String value) {
        isValidString(value, "string is null or empty");
    }

    public static void isValidString(String value, String message) {
        // An empty string fails just like null.
        isTrue(value != null && value.length() > 0, message);
    }

    public static void isTrue(boolean condition) {
        isTrue(condition, "condition is false");
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(boolean condition) {
        isTrue(!condition, "condition is true");
    }

    public static void isFalse(boolean condition, String message) {
        isTrue(!condition, message);
    }

    public static void isValidState(boolean condition) {
        // Unlike the other checks, this one throws IllegalStateException.
        isValidState(condition, "invalid state");
    }

    public static void isValidState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void greater(long value, long bound) {
        // The message is built on every call, even when the check passes. For example, greater(3,
        // 5) fails with "3 <= 5".
        greater(value, bound, value + " <= " + bound);
    }

    public static void greater(long value, long bound, String message) {
        isTrue(value > bound, message);
    }

    public static void greaterOrEqual(long value, long bound) {
        greaterOrEqual(value, bound, value + " < " + bound);
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        isTrue(value >= bound, message);
    }

    public static void less(long value, long bound) {
        less(value, bound, value + " >= " + bound);
    }

    public static void less(long value, long bound, String message) {
        isTrue(value < bound, message);
    }

    public static void areEqual(long expected, long actual) {
        areEqual(expected, actual, expected + " != " + actual);
    }

    public static void areEqual(long expected, long actual, String message) {
        isTrue(expected == actual, message);
    }

    public static void areEqual(Object expected, Object actual) {
        areEqual(expected, actual, expected + " != " + actual);
    }

    public static void areEqual(Object expected, Object actual, String message) {
        // Two nulls count as equal. Otherwise expected.equals decides, so the argument order
        // matters for asymmetric equals.
        isTrue(expected == null ? actual == null : expected.equals(actual), message);
    }

    public static void inRangeInclusive(long value, long min, long max) {
        inRangeInclusive(value, min, max, value + " not in [" + min + ", " + max + "]");
    }

    public static void inRangeInclusive(long value, long min, long max, String message) {
        isTrue(value >= min && value <= max, message);
    }

    public static void inRangeExclusive(long value, long min, long max) {
        inRangeExclusive(value, min, max, value + " not in (" + min + ", " + max + ")");
    }

    public static void inRangeExclusive(long value, long min, long max, String message) {
        // Both bounds are excluded. inRangeExclusive(i, -1, n) therefore admits 0 to n - 1.
        isTrue(value > min && value < max, message);
    }

    public static void isContained(Object value, Object[] values, String message) {
        // A null value fails even when the array holds null.
        isTrue(value != null && java.util.Arrays.asList(values).contains(value), message);
    }

    public static void isContained(Object value, Collection values, String message) {
        isTrue(value != null && values.contains(value), message);
    }

    /**
     * A null array fails here with IllegalArgumentException before any range check. Offset 2 with
     * length 3 passes on an array of 5, because the end may equal the length.
     */
    public static void isValidArray(byte[] array, int offset, int length) {
        notNull(array);
        isTrue(offset >= 0 && length >= 0 && offset + length <= array.length,
            "offset " + offset + " and length " + length + " outside an array of " + array.length);
    }
}
