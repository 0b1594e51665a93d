/*
 * Event handler contract with one callback, onCommand, which takes a ByteDataEvent2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Command listener interface.
 */
public interface CommandListener extends EventHandler {

    void onCommand(ByteDataEvent2 byteDataEvent2);

}
