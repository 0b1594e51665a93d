package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Settings of a {@link DirectorySearchAuthentication}: the LDAP server, the user it binds as to search, where and how it searches for the user logging in, the account template of the users it lets in, and how passwords are hashed before they are compared.
 */
public interface LdapConnectionSettings {

    String getHost();

    int getPort();

    boolean getUseSsl();

    /**
     * The DN bound as to run the search, not the DN of the user logging in.
     */
    String getUserDN();

    String getPassword();

    String getBaseDN();

    String getFilter();

    Account2 getAccountTemplate();

    Hasher getHasher();
}
