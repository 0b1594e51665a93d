/*
 * Command carrying a required label and an optional range given as two nullable Long bounds.
 * accept dispatches it to a StatusEventHandler5 through handleRangeEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command asking for the checksum of a file, optionally of a range of it.
 */
public class RangeEvent extends Command {

    private final String label;
    /**
     * Either bound may be null when not given; the constructor checks neither their presence nor
     * their order.
     */
    private final Long minValue;
    private final Long maxValue;

    public RangeEvent(Session session, String label, Long minValue, Long maxValue) {
        super(session);
        Assert.notNull(label);
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getLabel() {
        return label;
    }

    public Long getMinValue() {
        return minValue;
    }

    public Long getMaxValue() {
        return maxValue;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        // String concatenation prints a null bound as the word null, so label a with no bounds
        // gives "a null null".
        return label + " " + minValue + " " + maxValue;
    }

    static Class boundClass;

    /**
     * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) {
        try {
            // The checked ClassNotFoundException is rethrown as an unchecked error with the
            // original kept as its cause through initCause, so callers need no catch clause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    protected void accept(EventHandler handler) {
        ((StatusEventHandler5)handler).handleRangeEvent(this);
    }
}
