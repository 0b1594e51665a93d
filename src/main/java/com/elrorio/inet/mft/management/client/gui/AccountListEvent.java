/*
 * Carries a list of accounts through the event context. dispatch walks the bound handlers, each
 * cast to SessionEventHandler, and a handler that supplies accounts through setAccounts marks the
 * event handled. Callers then read getAccounts, which returns an empty array until accounts are
 * set.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountListEvent extends Event {
  private final String eventName;
  private Account[] accounts;

  public AccountListEvent(EventContext eventContext, String eventName) {
    super(eventContext);
    Assert.notNull(eventName);
    this.eventName = eventName;
  }

  public String getEventName() {
    return eventName;
  }

  public Account[] getAccounts() {
    return accounts != null ? accounts : new Account[0];
  }

  public void setAccounts(Account[] accounts) {
    Assert.notNull(accounts);
    this.accounts = accounts;
    setHandled();
  }

  public AccountListEvent dispatch() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((SessionEventHandler)handler).handleEvent(this);
  }
}
