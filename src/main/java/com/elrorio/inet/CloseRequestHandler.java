/*
 * Callback interface through which a ParamEvent is delivered to its handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <code>ParamEvent</code> messages.
 */
public interface CloseRequestHandler extends EventHandler {
  void visit(ParamEvent event);
}
