package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

/**
 * Keeps the records of {@link FailureNotifier}s aside.
 */
public interface FailureNotifierHandler extends EventHandler {

    /**
     * Keeps the record aside, for instance as getMessage's line.
     */
    void handleFailure(FailureNotifier event);
}
