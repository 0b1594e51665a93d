package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EncodedRequest} events.
 */
public interface AccountEditorDialog extends EventHandler {

    /**
     * Receives each EncodedRequest event routed to this handler.
     */
    void handle(EncodedRequest event);
}
