package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TextMessageEvent} events.
 */
public interface ControlEventHandler extends EventHandler {

    /**
     * Called once for each text message dispatched to this handler.
     */
    void handleTextMessage(TextMessageEvent event);
}
