/*
 * Handler contract for events delivered as BinaryEvent2 instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler extends EventHandler {

    public void handleResponse(BinaryEvent2 binaryRequestOrResponseEvent);
}
