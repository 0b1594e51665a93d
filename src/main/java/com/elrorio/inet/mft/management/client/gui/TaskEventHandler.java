/*
 * Declares the callback through which a handler receives a ResourceListEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler extends EventHandler {
    public void handleEvent(ResourceListEvent e);
}
