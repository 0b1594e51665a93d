/*
 * Callback contract for handlers that receive a KeyHandshakeRequest from the event framework.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler2 extends EventHandler {
    void handleTransferEvent(KeyHandshakeRequest keyHandshakeRequest);
}
