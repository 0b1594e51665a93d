/*
 * Event handler type that receives FileEvent instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface TaskEventHandler2 extends EventHandler {

    void handleEvent(FileEvent event);

}
