/*
 * Callback contract for handlers that receive a BytesEvent2 through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler2 extends EventHandler {
  void onEvent(BytesEvent2 evt);
}
