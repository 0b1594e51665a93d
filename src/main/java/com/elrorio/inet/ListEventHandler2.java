/*
 * Callback contract for handlers that receive a ReplyEvent through onList.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ListEventHandler2 extends EventHandler {
    void onList(ReplyEvent replyEvent);
}
