/*
 * Listener contract whose one callback receives a SessionEvent4 event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultListener2 extends EventHandler {
    void onEvent(SessionEvent4 event);
}
