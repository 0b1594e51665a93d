/*
 * Callback interface through which handlers receive a HelpRequest in handleUsage.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface HelpRequestHandler extends EventHandler {
    void handleUsage(HelpRequest event);
}
