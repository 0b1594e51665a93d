package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TextCommand} events.
 */
public interface TextHandler extends EventHandler {

    /**
     * Receives each TextCommand that is dispatched to this handler.
     */
    void handleText(TextCommand event);
}
