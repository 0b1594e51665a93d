package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link AccountCountEvent}s: a data store counting its accounts.
 */
public interface AccountCountHandler extends EventHandler {

    /**
     * Answers with the number of accounts this data store holds.
     */
    void onGetAccountCount(AccountCountEvent event);
}
