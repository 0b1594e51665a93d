package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Designates a class to handle {@link AuthenticationEvent}s.
 * 
 * @see AuthenticationEvent
 */

public interface AuthenticationHandler extends EventHandler {

  /**
   * Handles an authentication request.
   */
  void authenticationRequested(AuthenticationEvent event);
  
}
