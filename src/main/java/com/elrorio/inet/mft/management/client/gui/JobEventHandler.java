package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for handlers that receive service permission request events.
 */
public interface JobEventHandler extends EventHandler {

    void handle(ServicePermissionRequest event);

}
