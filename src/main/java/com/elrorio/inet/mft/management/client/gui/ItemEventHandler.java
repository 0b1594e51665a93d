package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handler callback for ResourceEvent instances dispatched through the event framework.
 */
public abstract interface ItemEventHandler extends EventHandler
{
  public abstract void handle(ResourceEvent event);
}
