/*
 * Callback contract: implementors receive each DualValueEvent through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionListener
    extends EventHandler
{
    public abstract void onEvent(DualValueEvent event);
}
