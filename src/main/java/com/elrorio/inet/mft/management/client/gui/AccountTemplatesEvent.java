/*
 * An event that carries an account name and its templates and is delivered to handlers as
 * ServiceEventHandler7. dispatch walks the handlers through iterateHandlers, and accept casts each
 * one, so a handler of another type would fail the cast.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesEvent extends Event
{
  private final String accountName;
  private final AccountTemplate[] templates;
  // Shared counter, advanced on construction while Event.a is set
  public static int counter;
  
  public AccountTemplatesEvent(EventContext context, String accountName, AccountTemplate[] templates)
  {
    super(context);
    // The static counter is copied first and written back, incremented, only when Event.a is true;
    // otherwise it stays as it was.
    int counter = AccountTemplatesEvent.counter;
    // The name must pass isValidString and the array must be non-null before either field is set.
    Assert.isValidString(accountName);
    this.accountName = accountName;
    Assert.notNull(templates);
    this.templates = templates;
    if (Event.a) {
      counter++;
      AccountTemplatesEvent.counter = counter;
    }
  }
  
  public String getAccountName() {
    return accountName;
  }
  
  public AccountTemplate[] getTemplates() {
    // Returns the very array given to the constructor, so changes by a caller are seen by every
    // holder of this event.
    return templates;
  }
  
  public void dispatch() {
    iterateHandlers();
  }
  
  protected void accept(EventHandler handler) {
    ((ServiceEventHandler7)handler).handle(this);
  }
}
