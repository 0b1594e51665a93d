package com.elrorio.inet;

/**
 * The account may not change its password.
 */
public class PasswordChangeNotAllowedFailure extends RequestException {

    /**
     * No message; the type alone tells which failure happened.
     */
    public PasswordChangeNotAllowedFailure() {
    }
}
