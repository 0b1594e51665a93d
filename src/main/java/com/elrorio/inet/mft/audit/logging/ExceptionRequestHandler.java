/*
 * Handler type that ExceptionRequest.accept casts each registered handler to.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface ExceptionRequestHandler extends EventHandler {

    void handleRequest(ExceptionRequest exceptionRequest);

}
