package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DataCommand3} events.
 */
public interface DataVisitor extends EventHandler {

    /**
     * Called once for each data command dispatched to this handler.
     */
    void visit(DataCommand3 event);
}
