/*
 * Event handler type whose one callback, handleEvent, receives each DataEvent2 delivered to it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EventListener2
        extends EventHandler {
    void handleEvent(DataEvent2 event);
}
