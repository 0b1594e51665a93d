package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.Account2;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Makes sure the domain's data store holds an account for a login that an
 * outside service has authenticated, through a {@link GetOrCreateAccountEvent}.
 */
public class DatastoreAccountTask {

    private final EventContext context;
    private final String login;
    private final String password;
    private final StringFilter filter;
    private final Account2 accountSource;

    /**
     * Arguments are kept unchecked; GetOrCreateAccountEvent asserts all four non-null only when
     * execute runs.
     */
    public DatastoreAccountTask(EventContext context, String login, String password, StringFilter filter,
                                Account2 accountSource) {
        this.context = context;
        this.login = login;
        this.password = password;
        this.filter = filter;
        this.accountSource = accountSource;
    }

    /**
     * Fails when no store answers; the account found or made is not kept here.
     */
    public void execute() throws HandleException {
        new GetOrCreateAccountEvent(context, login, password, filter, accountSource).execute();
    }
}
