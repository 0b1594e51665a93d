/*
 * Session event that wraps a non-null Version and dispatches itself by calling onList on a handler
 * that must be a ListEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReplyEvent
  extends ContextEvent2 {
  private final Version message;

  public ReplyEvent(Session con, Version message) {
    super(con);
    Assert.notNull(message);

    this.message = message;
  }


  public Version getMessage() {
    return message;
  }


  protected void accept(EventHandler handler) {

    ((ListEventHandler2) handler).onList(this);
  }
}
