package com.elrorio.inet.io;

import java.security.KeyPair;

/**
 * The credentials a client logs in with: a user name, and a password or a key pair or both.
 */
public class ConnectionSettings {

    private String userName;
    private String password;
    private KeyPair keyPair;

    public ConnectionSettings() {
    }

    public ConnectionSettings(String userName, String password, KeyPair keyPair) {
        this.userName = userName;
        this.password = password;
        this.keyPair = keyPair;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the password, or <code>null</code> if none is used.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the key pair, or <code>null</code> if none is used.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
