/*
 * Event handler whose callback receives a ByteDataEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ByteDataEventListener extends EventHandler {
    public void handleEvent(ByteDataEvent event);
}
