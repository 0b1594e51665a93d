/*
 * Callback interface through which handlers receive a ListenerEvent in handleTaskStatus.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ListenerHandler extends EventHandler {
    void handleTaskStatus(ListenerEvent event);
}
