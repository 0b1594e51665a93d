package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the {@link AccountEvent}s fired in an event context.
 */
public interface AccountHandler extends EventHandler {
    /**
     * Called with each AccountEvent fired in the event context.
     */
    void onGetAccount(AccountEvent event);
}
