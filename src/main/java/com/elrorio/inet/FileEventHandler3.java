package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface defining a single handler method for <code>RangeData</code> events.
 */
public interface FileEventHandler3 extends EventHandler {

    /**
     * <p>Handles the supplied <code>RangeData</code>.
     * @param fileevent the event
     */
    void handleEvent(RangeData fileevent);
	
}
