package com.elrorio.inet.codec;

import java.util.EventObject;

/**
 * Tells that a step of an {@link ExpectChain} timed out.
 */
public class StepTimeoutEvent extends EventObject {

    private final ExpectStep step;

    public StepTimeoutEvent(ExpectChain source, ExpectStep step) {
        super(source);
        this.step = step;
    }

    public ExpectStep getStep() {
        return step;
    }
}
