/*
 * Callback contract for event handlers that receive an IndexedEvent through onIndexedEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface IndexedEventHandler
    extends EventHandler
{

    public abstract void onIndexedEvent(IndexedEvent e);
}
