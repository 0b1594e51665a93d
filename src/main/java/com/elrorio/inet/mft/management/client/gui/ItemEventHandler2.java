package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers that receive service descriptor events.
 */
public interface ItemEventHandler2 extends EventHandler {

    public void handle(ServiceDescriptorEvent e);
}
