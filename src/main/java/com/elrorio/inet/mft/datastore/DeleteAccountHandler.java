package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link DeleteAccountEvent}s: a data store deleting an account.
 */
public interface DeleteAccountHandler extends EventHandler {

    /**
     * Call setHandled once deleted, or the event's fire throws.
     */
    void onDeleteAccount(DeleteAccountEvent event);
}
