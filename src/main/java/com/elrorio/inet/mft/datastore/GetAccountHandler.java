package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link GetAccountEvent}s: a data store looking up an account by login.
 */
public interface GetAccountHandler extends EventHandler {

    /**
     * Call setAccount only when found; it also marks the event handled.
     */
    void onGetAccount(GetAccountEvent event);
}
