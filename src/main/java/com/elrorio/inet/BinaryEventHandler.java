package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BinaryTripletCommand} events.
 */
public interface BinaryEventHandler extends EventHandler {

    /**
     * Called once for each triplet command dispatched to this handler.
     */
    void handleTriplet(BinaryTripletCommand event);
}
