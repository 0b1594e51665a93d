package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RequestEvent extends ContextEvent {
  public RequestEvent(Connection2 channel) {
    super(channel);
  }
  
  public void setHandled() {
    super.setHandled();
  }
  
  public RequestEvent dispatch()
    throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }
  
  protected void accept(EventHandler handler) {
    ((RequestEventHandler)handler).handleRequest(this);
  }
}
