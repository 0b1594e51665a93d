package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringArrayPacket} events.
 */
public interface CommandHandler extends EventHandler {

    /**
     * Called once for each string array packet dispatched to this handler.
     */
    void handle(StringArrayPacket event);
}
