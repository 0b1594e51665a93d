package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ByteDataEvent} events.
 */
public interface ByteDataEventHandler extends EventHandler {

    /**
     * Called once for each byte data event dispatched to this handler.
     */
    void onByteDataEvent(ByteDataEvent event);
}
