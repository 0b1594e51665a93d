/*
 * Declares onWgEvent, the callback that receives a DriverConfigWriter event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DriverConfigWriter}.
 */
public interface ManagerStatusListener extends EventHandler {

    void onWgEvent(DriverConfigWriter event);
}
