package com.elrorio.inet;

/**
 * The password could not be changed.
 */
public class PasswordChangeFailure extends RequestException {

    /**
     * No message; the type alone tells which failure happened.
     */
    public PasswordChangeFailure() {
    }
}
