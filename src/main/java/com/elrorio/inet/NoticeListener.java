package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoticeListener extends EventHandler {
    /**
     * Handles the given event.
     * @param event the event
     */
    public void handleNotice(HexDataEvent2 event);
}
