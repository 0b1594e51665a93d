package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CommandEvent} events.
 */
public interface CommandEventHandler3 extends EventHandler {

    /**
     * Called once for each command event dispatched to this handler.
     */
    void handleCommand(CommandEvent event);
}
