/*
 * Session event that dispatches itself to a SessionEventHandler4 through its handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class HandleEvent extends ContextEvent2 {

  public HandleEvent(Session session) {
    super(session);
  }

  protected void accept(EventHandler handler) {
    ((SessionEventHandler4) handler).handle(this);
  }

}
