/*
 * Callback contract: implementors receive each StatusEvent2 through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataListener
    extends EventHandler
{
    public abstract void onEvent(StatusEvent2 event);
}
