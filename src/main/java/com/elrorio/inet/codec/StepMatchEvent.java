package com.elrorio.inet.codec;

import java.util.EventObject;

/**
 * Tells that a step of an {@link ExpectChain} found the text it waited for.
 */
public class StepMatchEvent extends EventObject {

    private final ExpectStep step;

    /**
     * Raised when this step's awaited text has been received.
     */
    public StepMatchEvent(ExpectChain source, ExpectStep step) {
        super(source);
        this.step = step;
    }

    public ExpectStep getStep() {
        return step;
    }
}
