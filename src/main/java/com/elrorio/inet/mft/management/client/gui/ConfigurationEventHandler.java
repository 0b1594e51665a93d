/*
 * Handler contract through which an EventHandler receives VirtualFileEvent objects in
 * onConfigurationEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventHandler extends EventHandler {
    void onConfigurationEvent(VirtualFileEvent vfe);
}
