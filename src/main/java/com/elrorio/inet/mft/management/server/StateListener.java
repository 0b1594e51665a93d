/*
 * Declares onRgEvent, the callback that receives a PasswordServiceChangedEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PasswordServiceChangedEvent}.
 */
public interface StateListener extends EventHandler {

    void onRgEvent(PasswordServiceChangedEvent event);
}
