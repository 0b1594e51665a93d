package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler interface defining a single handler method for <code>TargetEvent2</code>
 * events.
 */
public interface TransferEventHandler5 extends EventHandler {

    /**
     * Handles the supplied <code>TargetEvent2</code>.
     * @param targetevent the event
     */
    void handleEvent(TargetEvent2 targetevent);
	
}
