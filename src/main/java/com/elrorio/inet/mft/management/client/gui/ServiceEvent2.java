/*
 * Carries a non-null ManagedItem to ServiceEventListener handlers through handle21.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagedItem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent2 extends Event {

  private final ManagedItem service;

  public ServiceEvent2(EventContext context, ManagedItem service) {
    super(context);
    Assert.notNull(service);
    this.service = service;
  }

  public ManagedItem getService() {
    return service;
  }

  /**
   * Public, so listeners can mark the event as handled.
   */
  public void setHandled() {
    super.setHandled();
  }

  /**
   * Calling assertHandled after the iteration makes dispatch fail when no handler marked the event
   * handled.
   */
  public ServiceEvent2 dispatch() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  /**
   * Every handler reached here must be a ServiceEventListener, or the cast throws.
   */
  protected void accept(EventHandler handler) {
    ((ServiceEventListener) handler).handle21(this);
  }

}
