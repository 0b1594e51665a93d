/*
 * Declares onNgEvent, the callback that receives an AuthServiceChangedEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link AuthServiceChangedEvent}.
 */
public interface MonitorListener extends EventHandler {

    void onNgEvent(AuthServiceChangedEvent event);
}
