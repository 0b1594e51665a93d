package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventListener extends EventHandler {

    /**
     * Called with each {@link EncodedRequest} event.
     *
     * @param transferEvent the event
     */
    void onEvent(EncodedRequest transferEvent);
}
