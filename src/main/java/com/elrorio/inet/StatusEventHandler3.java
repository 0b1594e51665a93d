/*
 * Callback interface that receives an EncodedPairCommand through handleStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler3 extends EventHandler {

    void handleStatus(EncodedPairCommand command);
}
