/*
 * Callback contract for handlers that receive a BinaryEvent through onTransferEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler extends EventHandler {

    void onTransferEvent(BinaryEvent binaryevent);
}
