package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link GetOrCreateAccountEvent}s: a data store returning an account, creating it first when it has none of that login.
 */
public interface GetOrCreateAccountHandler extends EventHandler {

    /**
     * Answer with setAccount, giving the found account or the newly stored one.
     */
    void onGetOrCreateAccount(GetOrCreateAccountEvent event);
}
