/*
 * Callback contract for handlers that receive session DataEvents from the event framework.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler2 extends EventHandler {
    void handleSessionEvent(DataEvent sessionEvent);
}
