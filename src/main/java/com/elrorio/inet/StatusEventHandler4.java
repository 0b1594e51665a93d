/*
 * Callback interface through which a handler receives a SimpleEvent as a status.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler4 extends EventHandler {

    void handleStatus(SimpleEvent event);

}
