package com.elrorio.inet.codec;

import java.util.EventListener;

/**
 * Listener of the steps of an {@link ExpectChain}.
 */
public interface ExpectListener extends EventListener {

    /**
     * Implementations must define all four callbacks; onTimeout also arrives when a step
     * completes.
     */
    void onStart(StepStartEvent event);

    void onMatch(StepMatchEvent event);

    void onTimeout(StepTimeoutEvent event);

    void onError(StepErrorEvent event);
}
