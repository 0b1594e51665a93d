package com.elrorio.inet.mft.authentication;

/**
 * A custom authentication, a class named in the settings of a {@link CustomAuthHandler}: tells whether a login and password are valid.
 */
public interface Authentication {

    /**
     * Returns true when the login and password are valid, false otherwise.
     */
    boolean perform(String login, String password);
}
