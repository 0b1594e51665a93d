/*
 * An event holding a message (checked with Assert.notNull) and an enabled flag. fire calls the
 * inherited iterateHandlers, and accept expects each handler it receives to be a DataListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatusEvent2 extends Event {

  private final String message;
  private final boolean enabled;

  public StatusEvent2(EventContext pContext, String pMessage, boolean pEnabled) {
    super(pContext);
    Assert.notNull(pMessage);
    message = pMessage;
    enabled = pEnabled;
  }

  public String getMessage() {
    return message;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void fire() {
    iterateHandlers();
  }

  /**
   * A handler that is not a DataListener makes the cast throw ClassCastException.
   */
  protected void accept(EventHandler pH) {
    ((DataListener)pH).onEvent(this);
  }

}
