/*
 * Callback contract for handlers that receive ResultEvent2 instances through onTransferEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionHandler3 extends EventHandler {

    public void onTransferEvent(ResultEvent2 event);

}
