/*
 * Event handler contract that takes each dispatched ResourceEvent2.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResourceLoadHandler extends EventHandler {
    void handleEvent(ResourceEvent2 event);
}
