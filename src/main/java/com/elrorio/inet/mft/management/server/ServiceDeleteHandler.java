/*
 * Declares onDelete, the callback that receives a ServiceDeleteEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ServiceDeleteEvent}.
 */
public interface ServiceDeleteHandler extends EventHandler {

    void onDelete(ServiceDeleteEvent event);
}
