/*
 * Callback contract through which a PropertyQueryEvent is passed to handleEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface PropertyQueryEventHandler extends EventHandler {

    void handleEvent(PropertyQueryEvent event);
}
