/*
 * Callback interface through which a ParameterizedCommand2 is delivered as a response.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseHandler4 extends EventHandler {
  void handleResponse(final ParameterizedCommand2 command);
}
