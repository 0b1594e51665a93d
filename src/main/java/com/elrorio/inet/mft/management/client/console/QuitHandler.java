/*
 * Callback interface through which handlers receive a QuitEvent in handleQuit.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface QuitHandler extends EventHandler {
    void handleQuit(QuitEvent event);
}
