/*
 * Callback interface through which handlers receive a CommandEvent in handleServerStatus.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface CommandHandler extends EventHandler {
    void handleServerStatus(CommandEvent event);
}
