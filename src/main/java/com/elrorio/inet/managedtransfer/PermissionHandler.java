package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Designates a class to handle {@link PermissionEvent}s.
 * 
 * @see PermissionEvent
 */

public interface PermissionHandler extends EventHandler {

  /**
   * Process a permission event.
   * @param event The event to process - the result of this method will show up in {@link
   * PermissionEvent#isGranted()}.
   */
  void permissionRequested(PermissionEvent event);

}
