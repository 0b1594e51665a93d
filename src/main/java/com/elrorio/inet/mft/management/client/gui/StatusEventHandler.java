/*
 * Handler contract through which an EventHandler receives AccountTemplatesQueryEvent objects in
 * onStatusEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {

    void onStatusEvent(AccountTemplatesQueryEvent statusEvent);
}
