/*
 * Contract for handlers of web configuration events; implementers receive each
 * WebConfigurationEvent through handle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagerEventHandler extends EventHandler {

    void handle(WebConfigurationEvent webConfigurationEvent);
}
