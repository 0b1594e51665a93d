/*
 * Handler contract for receiving ClassEvent notifications through onServiceContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler4 extends EventHandler {

  public void onServiceContext(ClassEvent event);

}
