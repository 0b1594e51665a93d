/*
 * Callback contract for event handlers that receive a DataCommand through onDataCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataCommandHandler
    extends EventHandler
{

    public abstract void onDataCommand(DataCommand dataevent);
}
