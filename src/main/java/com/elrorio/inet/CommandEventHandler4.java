/*
 * Callback contract for event handlers receiving KeyValueCommand objects through onCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler4 extends EventHandler
{

    public abstract void onCommand(KeyValueCommand property2);
}
