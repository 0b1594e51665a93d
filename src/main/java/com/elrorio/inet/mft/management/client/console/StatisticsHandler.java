/*
 * Callback interface through which handlers receive a NamedValueCommand in handleStatistics.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface StatisticsHandler extends EventHandler {
    void handleStatistics(NamedValueCommand event);
}
