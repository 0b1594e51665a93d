/*
 * Callback interface through which a LongValueHandler event is delivered to its handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <code>LongValueHandler</code> messages.
 */
public interface ListRequestHandler extends EventHandler {
  void visit(LongValueHandler event);
}
