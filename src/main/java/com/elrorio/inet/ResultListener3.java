package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultListener3 extends EventHandler {
    /**
     * Handles the given event.
     *
     * @param event the event
     */
    public void handleResult(RangeRequest event);
}
