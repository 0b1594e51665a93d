/*
 * Contract for handlers that receive an AccountDeletedEvent through onAccountDeleted.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link AccountDeletedEvent}s.
 */
public interface AccountDeletedListener extends EventHandler {

    void onAccountDeleted(AccountDeletedEvent event);
}
