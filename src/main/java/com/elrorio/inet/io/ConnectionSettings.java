package com.elrorio.inet.io;

import java.security.KeyPair;

/**
 * The credentials a client logs in with: a user name, and a password or a key pair or both.
 */
public class ConnectionSettings {

    private final String userName;
    private final String password;
    private final KeyPair keyPair;

    /**
     * password and keyPair may each be null; the getters return them as given.
     */
    public ConnectionSettings(String userName, String password, KeyPair keyPair) {
        this.userName = userName;
        this.password = password;
        this.keyPair = keyPair;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the password, or <code>null</code> if none is used.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns the key pair, or <code>null</code> if none is used.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }
}
