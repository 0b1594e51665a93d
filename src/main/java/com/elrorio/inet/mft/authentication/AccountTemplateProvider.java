package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Receives the settings of a {@link CustomAuthHandler}.
 */
public interface AccountTemplateProvider {

    /**
     * The custom authentication that decides whether a login and password are valid.
     */
    void setAuthentication(Authentication authentication);

    void setAccount(Account2 account);
}
