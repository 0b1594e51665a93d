/*
 * Callback through which ActionExecutedEvent.accept reports an executed workflow action.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link ActionExecutedEvent}s.
 */
public interface ActionExecutedListener extends EventHandler {

    void logActionExecuted(ActionExecutedEvent event);
}
