package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ShutdownEvent} events.
 */
public interface DataHolderAdapter extends EventHandler {

    /**
     * Called once for each shutdown event dispatched to this handler.
     */
    void handleMessage(ShutdownEvent event);
}
