/*
 * Handler interface through which ServiceEvent results are delivered to onResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler
extends EventHandler {
    public void onResult(ServiceEvent event);
}
