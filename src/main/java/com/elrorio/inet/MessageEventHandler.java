/*
 * Callback interface through which a handler receives a ProbeCommand result.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler extends EventHandler {

    void handleResult(ProbeCommand command);
}
