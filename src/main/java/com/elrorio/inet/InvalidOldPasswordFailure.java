package com.elrorio.inet;

/**
 * The current password given with a password change is wrong.
 */
public class InvalidOldPasswordFailure extends AuthenticationFailedException {

    /**
     * Carries no message; the type alone says what went wrong.
     */
    public InvalidOldPasswordFailure() {
    }
}
