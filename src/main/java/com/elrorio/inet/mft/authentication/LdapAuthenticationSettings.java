/*
 * Write side of the directory-search settings: its nine setters pair one to one with the getters
 * of LdapConnectionSettings.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Receives the settings of a {@link DirectorySearchAuthentication}.
 */
public interface LdapAuthenticationSettings {

    void setHost(String host);

    void setPort(int port);

    void setUseSsl(boolean useSsl);

    /**
     * The DN and password set here belong to the account the search binds as, not to the user
     * logging in.
     */
    void setUserDN(String userDN);

    void setPassword(String password);

    void setBaseDN(String baseDN);

    void setFilter(String filter);

    void setAccountTemplate(Account2 accountTemplate);

    void setHasher(Hasher hasher);
}
