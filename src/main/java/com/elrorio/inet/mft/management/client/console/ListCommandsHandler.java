/*
 * Callback interface through which handlers receive a NoParameterCommand in handleListCommands.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ListCommandsHandler extends EventHandler {
    void handleListCommands(NoParameterCommand event);
}
