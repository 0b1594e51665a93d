package com.elrorio.inet.codec;

import java.util.EventObject;

/**
 * Tells that a step of an {@link ExpectChain} failed to send its text.
 */
public class StepErrorEvent extends EventObject {

    private final ExpectStep step;
    private final Exception error;

    /**
     * Error is the exception raised while sending the step's text, kept as given.
     */
    public StepErrorEvent(ExpectChain source, ExpectStep step, Exception error) {
        super(source);
        this.step = step;
        this.error = error;
    }

    public ExpectStep getStep() {
        return step;
    }

    public Exception getError() {
        return error;
    }
}
