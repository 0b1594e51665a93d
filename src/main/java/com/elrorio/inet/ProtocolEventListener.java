/*
 * Event handler that receives PayloadRequest objects.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ProtocolEventListener extends EventHandler {

    void handle(PayloadRequest request);
}
