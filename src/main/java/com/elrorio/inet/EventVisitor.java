package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RawPayloadCommand} events.
 */
public interface EventVisitor extends EventHandler {

    /**
     * Handles one RawPayloadCommand event delivered to this handler.
     */
    void onRawPayloadCommand(RawPayloadCommand event);
}
