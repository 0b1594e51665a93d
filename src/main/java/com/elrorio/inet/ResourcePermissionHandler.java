package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ResourcePermissionRequest} events.
 */
public interface ResourcePermissionHandler extends EventHandler {

    /**
     * Receives each ResourcePermissionRequest that is dispatched to this handler.
     */
    void checkConnection(ResourcePermissionRequest event);
}
