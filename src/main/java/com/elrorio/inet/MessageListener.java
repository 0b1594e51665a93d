package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler contract whose callback receives LongValueEvent notifications.
 */
public interface MessageListener extends EventHandler {

    public void onEvent(LongValueEvent event);
}
