package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleEventA} events.
 */
public interface ConnectRequestListener extends EventHandler {

    /**
     * Called once for each such event dispatched to this handler.
     */
    void handle(SimpleEventA event);
}
