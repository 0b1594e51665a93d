package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ListAccountsEvent}s: a data store listing its accounts.
 */
public interface ListAccountsHandler extends EventHandler {

    /**
     * Answer with setAccounts, passing an empty array when there are none.
     */
    void onListAccounts(ListAccountsEvent event);
}
