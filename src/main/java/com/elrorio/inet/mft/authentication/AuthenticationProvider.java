package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.mft.common.Account2;

/**
 * Settings of a {@link CustomAuthHandler}: the custom authentication, and the account template of the users it lets in.
 */
public interface AuthenticationProvider {

    /**
     * Makes the custom authentication named in the settings.
     */
    Authentication createAuthentication();

    Account2 getAccount();
}
