package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Settings of a {@link DirectoryBindAuthentication}: the LDAP server, the pattern of the user DNs to bind as, and the account template of the users it lets in.
 */
public interface AuthenticationServiceConfig {

    String getHost();

    int getPort();

    boolean isUseSsl();

    String getUserDNPattern();

    Account2 getAccountTemplate();

    /**
     * Tells whether a password may be empty when binding as the user.
     */
    boolean isEmptyPasswordAllowed();
}
