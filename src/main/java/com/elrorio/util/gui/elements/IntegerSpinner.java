/*
 * Provides a spinner over whole numbers backed by `Long` values. Its model wraps around at the
 * bounds instead of stopping. The editor shows plain integers, and the accessors convert the
 * `Long` model value to `int` or `long`.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.event.Event;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class IntegerSpinner extends JSpinner {

    /**
     * Step used by the two-argument constructor.
     */
    private static final int DEFAULT_STEP = 1;
    public static boolean guardFlag;
    
    public IntegerSpinner(long min, long max) {
        this(min, max, DEFAULT_STEP);
    }
    
    /**
     * The initial value is `min`. The `"0"` editor pattern shows plain digits with no grouping or
     * decimals.
     */
    public IntegerSpinner(long min, long max, long step) {
        super(new IntegerSpinner.RolloverNumberModel(new Long(min), new Long(min), new Long(max), new Long(step)));
        setEditor(new JSpinner.NumberEditor(this, "0"));
    }
    
    /**
     * The model is built with `value` as its starting value.
     */
    public IntegerSpinner(long min, long max, long step, long value) {
        super(new IntegerSpinner.RolloverNumberModel(new Long(value), new Long(min), new Long(max), new Long(step)));
        int guard = ContextAction.guardCount;
        setEditor(new JSpinner.NumberEditor(this, "0"));
        if (Event.guardFlag) {
            guard++;
            ContextAction.guardCount = guard;
        }
    }
    
    /**
     * The casts here and in `getLongValue` require the model value to be a `Long`, which the
     * setters keep true. A value outside the `int` range is truncated by `intValue()`.
     */
    public int getIntValue() {
        return ((Long)getValue()).intValue();
    }
    
    public void setIntValue(int value) {
        setValue(new Long(value));
    }
    
    public long getLongValue() {
        return ((Long)getValue()).longValue();
    }

    public void setLongValue(long value) {
        setValue(new Long(value));
    }

    /**
     * This assumes the `NumberEditor` installed by the constructor is still the editor. Replacing
     * it with another editor type makes this cast fail.
     */
    public void setColumns(int columns) {
        ((JSpinner.NumberEditor)getEditor()).getTextField().setColumns(columns);
    }

    /**
     * Number model of the integer spinner: stepping past one bound goes on from the other.
     */
    public static class RolloverNumberModel extends SpinnerNumberModel {

        public RolloverNumberModel(Long value, Long minimum, Long maximum, Long stepSize) {
            super(value, minimum, maximum, stepSize);
        }

        /**
         * The superclass returns null when the next step would pass the maximum. In that case the
         * value wraps to the minimum. For example, with min 1, max 5 and step 2, the next value
         * after 4 would be 6, which is past the maximum, so the result is 1.
         */
        public Object getNextValue() {
            Object next = super.getNextValue();
            return next != null ? next : getMinimum();
        }

        /**
         * A null from the superclass means the step would go below the minimum, so the value wraps
         * to the maximum. For example, with min 1 and max 5, the value before 1 is 5.
         */
        public Object getPreviousValue() {
            Object previous = super.getPreviousValue();
            return previous != null ? previous : getMaximum();
        }
    }
}
