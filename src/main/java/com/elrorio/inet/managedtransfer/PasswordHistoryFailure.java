package com.elrorio.inet.managedtransfer;

/**
 * A new password was refused because it is one of the last passwords of the
 * account; the reason is the number of passwords remembered.
 */
public class PasswordHistoryFailure extends PasswordValidationException {

    public PasswordHistoryFailure(int historyLength) {
        // The history length becomes the reason, so getReason returns it.
        super(historyLength);
    }
}
