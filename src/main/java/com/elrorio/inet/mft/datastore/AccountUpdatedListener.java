/*
 * Contract for handlers that receive AccountUpdatedEvent through onAccountUpdated; two alias
 * interfaces in this package extend it.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link AccountUpdatedEvent}s.
 */
public interface AccountUpdatedListener extends EventHandler {

    void onAccountUpdated(AccountUpdatedEvent event);
}
