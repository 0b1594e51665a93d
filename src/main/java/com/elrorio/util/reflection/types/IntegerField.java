/*
 * Describes an integer field type with a default value, a lower bound, an upper bound and a step.
 * The zero- and one-argument constructors leave the range open from Integer.MIN_VALUE to
 * Integer.MAX_VALUE with a step of 10. The full constructor stores its four values without
 * checking them against each other.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

public class IntegerField implements FieldType {

    /**
     * Step used whenever only a default value is given.
     */
    private static final int DEFAULT_STEP_VALUE = 10;

    private final int defaultValue;
    private final int minValue;
    private final int maxValue;
    private final int stepValue;
    public static boolean enabledFlag = false;

    public IntegerField() {
        this(0);
    }

    public IntegerField(int defaultValue) {
        this(defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE, DEFAULT_STEP_VALUE);
    }

    public IntegerField(int defaultValue, int minValue, int maxValue, int stepValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getStepValue() {
        return stepValue;
    }

}
