/*
 * Handler contract with a single callback taking a HandleEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler4 extends EventHandler {

    public void handle(HandleEvent event);
}
