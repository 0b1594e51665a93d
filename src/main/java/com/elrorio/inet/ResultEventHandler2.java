/*
 * Callback interface through which a HandledEvent2 is delivered to handleResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler2 extends EventHandler {
    void handleResult(HandledEvent2 event);
}
