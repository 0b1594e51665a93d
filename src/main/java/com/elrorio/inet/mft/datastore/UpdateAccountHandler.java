package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link UpdateAccountEvent}s: a data store saving an account.
 */
public interface UpdateAccountHandler extends EventHandler {

    /**
     * Call setHandled once saved, or the event's fire throws.
     */
    void onUpdateAccount(UpdateAccountEvent event);
}
