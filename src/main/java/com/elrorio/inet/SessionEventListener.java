package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Listener for {@link ResourcePermissionRequest} events.
 */
public interface SessionEventListener extends EventHandler {

    void onEvent(ResourcePermissionRequest event);
}
