/*
 * Callback interface through which handlers receive a ParameterizedEvent in handleHelp.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ConsoleEventHandler extends EventHandler {
    void handleHelp(ParameterizedEvent event);
}
