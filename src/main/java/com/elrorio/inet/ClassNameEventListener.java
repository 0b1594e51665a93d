/*
 * Event handler whose callback receives a ClassNameEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ClassNameEventListener extends EventHandler {

    public void handleEvent(ClassNameEvent event);
}
