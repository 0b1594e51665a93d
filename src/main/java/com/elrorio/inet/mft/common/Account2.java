package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

import java.io.IOException;

/**
 * Makes the account of a user that an outside service (LDAP, database, PAM,
 * Windows domain...) has authenticated, so that the domain can store it.
 */
public interface Account2 {

    /**
     * Makes the account of a login.
     *
     * @param context  the domain the account is for
     * @param login    the login
     * @param password its password
     * @param filter   applied to the paths of the account's resources
     */
    Account authenticate(EventContext context, String login, String password, StringFilter filter)
        throws IOException;
}
