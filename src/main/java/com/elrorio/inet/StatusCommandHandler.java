/*
 * Callback contract for event handlers that receive a StatusCommand through onStatusCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusCommandHandler
    extends EventHandler
{

    public abstract void onStatusCommand(StatusCommand e);
}
