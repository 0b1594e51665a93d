package com.elrorio.util.workflow;

/**
 * An expression computed against the variables of a {@link Context}; conditions compute
 * to a Boolean.
 */
public interface Expression {

    /**
     * May return null, e.g. a constant or a variable without a value.
     */
    Object compute(Context context);
}
