package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

public interface TemplateRemoveHandler extends EventHandler {

  /**
   * Notifies the receiver that the removal of a template has been requested.
   * @param event The event.
   */
  void templateRemoveRequested(TemplateRemoveRequest event);

}
