/*
 * Event handler callback that receives a ConnectTask through handleConnect.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectTaskHandler
    extends EventHandler
{

    public abstract void handleConnect(ConnectTask task);
}
