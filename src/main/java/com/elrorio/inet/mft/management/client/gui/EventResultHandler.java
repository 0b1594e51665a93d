/*
 * Event handler type that receives TypedResultEvent instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface EventResultHandler extends EventHandler {

    void handleEvent(TypedResultEvent event);

}
