/*
 * Extends EventHandler with a single callback that receives a StatisticsEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ItemHandler extends EventHandler {

    // -------------------------------------------------------------- Methods --
    void handleEvent(StatisticsEvent event);
}
