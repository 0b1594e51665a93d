/*
 * Event handler type whose one callback receives a `PublicKeyEvent2`.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EventHandlerListener extends EventHandler {

    void onEvent(PublicKeyEvent2 event);

}
