/*
 * Callback contract for handlers that receive a SessionEvent2 through onTransfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler4 extends EventHandler {
    void onTransfer(SessionEvent2 sessionEvent2);
}
