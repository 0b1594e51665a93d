package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of LoadableCommand events.
 */
public interface RequestHandler3 extends EventHandler {
    /**
     * Handles passed LoadableCommand.
     */
    void visit(LoadableCommand command);
}
