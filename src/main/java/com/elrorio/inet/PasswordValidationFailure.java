package com.elrorio.inet;

/**
 * A new password was refused by a check other than the policy's rules on its characters.
 */
public class PasswordValidationFailure extends PasswordRejectedException {

    /**
     * What the number means depends on the refusing check. It is stored as given, with no range
     * check.
     */
    private final int reason;

    public PasswordValidationFailure(int reason) {
        this.reason = reason;
    }

    /**
     * Returns the number that the refusing check reports, such as the count of earlier passwords
     * that may not be used again.
     */
    public int getReason() {
        return reason;
    }
}
