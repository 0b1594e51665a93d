/*
 * Handler contract that receives service events, delivered as ItemsEvent instances through
 * onServiceEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {

    void onServiceEvent(ItemsEvent serviceEvent);
}
