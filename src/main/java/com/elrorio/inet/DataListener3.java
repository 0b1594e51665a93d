/*
 * Listener contract whose one callback receives the EventBroadcaster passed to it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataListener3 extends EventHandler {
    void onEvent(EventBroadcaster broadcaster);
}
