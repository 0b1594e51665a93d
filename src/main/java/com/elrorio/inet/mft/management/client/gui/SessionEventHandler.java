/*
 * Event handler contract with one callback, handleEvent, which receives an AccountListEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler
{
    // operations --------------------------------------------------------------

    public void handleEvent(AccountListEvent event);
}
