package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Designates a class to handle {@link LoginEvent}s.
 * 
 * @see LoginEvent
 */

public interface LoginHandler extends EventHandler {

  /**
   * Allow the client to log in.
   */
  void loginRequested(LoginEvent event);
  
}
