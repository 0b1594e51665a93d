/*
 * Callback contract: implementors receive each OptionRequest through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferListener3
    extends EventHandler
{
    public abstract void onEvent(OptionRequest request);
}
