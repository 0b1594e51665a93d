/*
 * Callback interface through which handlers receive a ReportEvent in handleServiceStatus.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ReportHandler extends EventHandler {
    void handleServiceStatus(ReportEvent event);
}
