package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NamedArgument} events.
 */
public interface JobEventHandler extends EventHandler {

    /**
     * Handles one NamedArgument event delivered to this handler.
     */
    void handle(NamedArgument event);
}
