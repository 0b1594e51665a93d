/*
 * An event that asks registered handlers to supply a PropertyPanel for a property descriptor.
 * dispatch iterates the handlers and then asserts that one of them handled it; a handler answers
 * by calling setResult, which stores the panel and marks the event handled. getResult stays null
 * until a handler has set it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.reflection.PropertyDescriptor;

public class PropertyQueryEvent extends Event
{
  public PropertyQueryEvent(EventContext context, PropertyDescriptor descriptor)
  {
    super(context);
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public PropertyDescriptor getDescriptor() {
    return this.descriptor;
  }

  public PropertyPanel getResult() {
    return this.result;
  }

  public void setResult(PropertyPanel result)
  {
    Assert.notNull(result);
    this.result = result;
    // Marking the event handled here is what lets the assertHandled step in dispatch pass.
    setHandled();
  }

  public PropertyQueryEvent dispatch() throws HandleException
  {
    iterateHandlers();
    assertHandled();
    return this;
  }

  /**
   * Only PropertyQueryEventHandler instances are accepted; others fail the cast.
   */
  protected void accept(EventHandler handler) {
    ((PropertyQueryEventHandler)handler).handleEvent(this);
  }

  private final PropertyDescriptor descriptor;
  private PropertyPanel result;
}
