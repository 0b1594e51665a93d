/*
 * Event handler whose implementations receive LoginEvent results through handleResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler2
    extends EventHandler
{

    public abstract void handleResult(LoginEvent event);
}
