package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A handler callback that receives a SimpleCommand2 response.
 */
public interface ResponseHandler
    extends EventHandler {

    void handleResponse(SimpleCommand2 simpleCommand2);
}
