/*
 * Event handler whose callback receives a NameStringEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NameStringEventListener extends EventHandler {

    public void handleEvent(NameStringEvent event);
}
