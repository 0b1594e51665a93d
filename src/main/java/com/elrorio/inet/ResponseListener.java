/*
 * Callback contract: implementors receive each SingleValueEvent through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseListener
    extends EventHandler
{
    public abstract void onEvent(SingleValueEvent event);
}
