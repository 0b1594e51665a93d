/*
 * Callback contract for ServiceEvent2 events.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public abstract interface ServiceEventListener
  extends EventHandler
{
  public abstract void handle21(ServiceEvent2 event);
}
