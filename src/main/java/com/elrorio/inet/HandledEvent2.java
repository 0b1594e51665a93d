package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Context event that is dispatched to its handlers and must be handled by one of them.
 */
public class HandledEvent2 extends ContextEvent {
  /**
   * Constructs a <code>HandledEvent2</code> with a given connection.
   * 
   * @param connection the connection.
   */
  public HandledEvent2(Session connection) {
    super(connection);
  }

  public void setHandled() {
    super.setHandled();
  }

  public HandledEvent2 dispatch() throws HandleException {
    iterateHandlers();
    assertHandled();

    return this;
  }

  protected void accept(EventHandler handler) {
    ((ResultEventHandler2) handler).handleResult(this);
  }
}
