package com.elrorio.inet;

/**
 * A new password was not accepted.
 */
public class PasswordRejectedException extends RequestException {

    /**
     * Carries no message, so getMessage returns null. A subclass such as PasswordValidationFailure
     * can say more.
     */
    public PasswordRejectedException() {
    }
}
