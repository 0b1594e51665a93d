package com.elrorio.inet.codec;

import java.util.EventObject;

/**
 * Tells that a step of an {@link ExpectChain} sends its text.
 */
public class StepStartEvent extends EventObject {

    private final ExpectStep step;

    /**
     * Raised as the step sends its text, before any match.
     */
    public StepStartEvent(ExpectChain source, ExpectStep step) {
        super(source);
        this.step = step;
    }

    public ExpectStep getStep() {
        return step;
    }
}
