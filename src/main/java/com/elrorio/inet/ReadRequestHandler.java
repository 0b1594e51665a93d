package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <code>ValueEvent</code> messages.
 */
public interface ReadRequestHandler extends EventHandler {
  void visit(ValueEvent event);
}
