package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <code>ResultCommand</code> events.
 *
 */
public interface DataListener2
    extends EventHandler {

    /**
     * Result command received.
     *
     * @param event result event
     */
    void onData(ResultCommand event);

}
