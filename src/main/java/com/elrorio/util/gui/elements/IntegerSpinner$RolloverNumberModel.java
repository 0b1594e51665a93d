package com.elrorio.util.gui.elements;

import javax.swing.SpinnerNumberModel;

/**
 * Number model of the integer spinner: stepping past one bound goes on from the other.
 */
public class IntegerSpinner$RolloverNumberModel extends SpinnerNumberModel {

    public IntegerSpinner$RolloverNumberModel(Long value, Long minimum, Long maximum, Long stepSize) {
        super(value, minimum, maximum, stepSize);
    }

    public Object getNextValue() {
        Object next = super.getNextValue();
        return next != null ? next : getMinimum();
    }

    public Object getPreviousValue() {
        Object previous = super.getPreviousValue();
        return previous != null ? previous : getMaximum();
    }
}
