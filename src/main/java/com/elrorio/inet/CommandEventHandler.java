/*
 * Callback contract for handlers that receive a HandlerEvent from the event framework.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler extends EventHandler {
    void handle(HandlerEvent handlerEvent);
}
