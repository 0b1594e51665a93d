/*
 * Event handler contract with one callback, onStatus, which takes a StatusEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Status listener interface.
 */
public interface StatusListener extends EventHandler {

    void onStatus(StatusEvent statusEvent);

}
