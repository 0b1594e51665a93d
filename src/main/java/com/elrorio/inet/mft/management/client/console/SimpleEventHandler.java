/*
 * Callback interface through which handlers receive a StatusEvent2 in handleListDomains.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface SimpleEventHandler extends EventHandler {
    void handleListDomains(StatusEvent2 event);
}
