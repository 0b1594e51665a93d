/*
 * Event handler contract whose onTransfer receives a TextEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler6 extends EventHandler {
    void onTransfer(TextEvent textEvent);
}
