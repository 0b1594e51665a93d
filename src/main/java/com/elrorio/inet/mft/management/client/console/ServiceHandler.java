/*
 * Callback interface through which handlers receive a ServiceEvent in handleRunningStatus.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ServiceHandler extends EventHandler {
    void handleRunningStatus(ServiceEvent event);
}
