/*
 * Callback interface through which a NamedDateRecord is delivered to a handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestHandler4 extends EventHandler {
  void handleRequest(final NamedDateRecord command);
}
