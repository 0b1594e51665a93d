package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ResultEvent3} events.
 */
public interface SessionEventHandler7 extends EventHandler {

    /**
     * Receives each ResultEvent3 that is dispatched to this handler.
     */
    void handleSession(ResultEvent3 event);
}
