/*
 * Provides an integer spinner preset for port numbers from 1 to 65535. Each constructor narrows
 * the range or chooses the starting value and delegates to the main constructor.
 */
package com.elrorio.util.gui.elements;

public final class PortSpinner extends IntegerSpinner {

    public static final int MIN_VALUE = 1;
    public static final int MAX_VALUE = 65535;

    /**
     * The superclass starts the spinner at `min`, and `setIntValue` then replaces that with
     * `value`.
     */
    public PortSpinner(long min, long max, int value) {
        super(min, max);
        setIntValue(value);
    }

    public PortSpinner(int min, int max) {
        // With no value given, the spinner starts at the minimum of the range.
        this(min, max, min);
    }

    public PortSpinner(int value) {
        this(MIN_VALUE, MAX_VALUE, value);
    }

    public PortSpinner() {
        this(MIN_VALUE, MAX_VALUE);
    }
}
