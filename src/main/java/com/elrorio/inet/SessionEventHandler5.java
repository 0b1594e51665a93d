package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A handler for protocol events.
 *
 * @see ProtocolEvent
 */
public interface SessionEventHandler5 extends EventHandler {
  /**
   * Called when an event occurs.
   */
  void onEvent(ProtocolEvent event);
}
