package com.elrorio.inet.managedtransfer;

/**
 * A new password was refused for a reason other than the policy's rules on its
 * characters; the reason is the number that the refusing check reports.
 */
public class PasswordValidationException extends AuthenticationException {

    private final int reason;

    /**
     * No message is set. The reason number is the only detail this exception carries.
     */
    public PasswordValidationException(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
