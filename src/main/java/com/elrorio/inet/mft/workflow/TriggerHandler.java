/*
 * Receives each TriggerErrorEvent, whose accept casts every bound handler to this type.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TriggerErrorEvent}.
 */
public interface TriggerHandler extends EventHandler {

    void onTriggerError(TriggerErrorEvent event);
}
