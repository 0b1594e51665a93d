package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <code>PairEvent</code> messages.
 */
public interface WriteRequestHandler extends EventHandler {
  void visit(PairEvent event);
}
