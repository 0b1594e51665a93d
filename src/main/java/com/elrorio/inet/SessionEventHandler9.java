package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler interface defining a single handler method for <code>KeyedCommand</code>
 * events.
 */
public interface SessionEventHandler9 extends EventHandler {

    /**
     * Handles the supplied <code>KeyedCommand</code>.
     * @param keyedcommand the event
     */
    void handleEvent(KeyedCommand keyedcommand);
	
}
