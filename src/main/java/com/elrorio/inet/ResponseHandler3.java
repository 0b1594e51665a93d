package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of ArgumentCommand events.
 */
public interface ResponseHandler3 extends EventHandler {
    /**
     * Handles passed ArgumentCommand.
     */
    void visit(ArgumentCommand command);
}
