package com.elrorio.util;

/**
 * Licence check of the client library, run when a client is created: it passes only when
 * the {@link LicenseChecker} finds a valid licence key.
 */
public final class UsageCheck {

    private final boolean valid;
    private final String message;

    public UsageCheck() {
        LicenseChecker checker = new LicenseChecker();
        valid = checker.isValid();
        message = checker.getMessages();
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
