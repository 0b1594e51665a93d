package com.elrorio.inet.mft.management.client.gui;

/**
 * A password was refused because it does not meet the domain's password policy; carries the
 * policy's requirements so that the user can be told what a password must hold.
 */
public class PasswordRequirementsMessage extends LoginException {
    private final Integer minLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    public PasswordRequirementsMessage(Integer minLength, boolean uppercaseRequired, boolean lowercaseRequired,
                                       boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minLength = minLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    /**
     * Returns the minimum length of a password, or <code>null</code> if the policy sets none.
     */
    public Integer getReason() {
        // A zero or negative minimum counts as none: 0 gives null, 8 gives 8.
        return minLength != null && minLength.intValue() > 0 ? minLength : null;
    }

    /**
     * Returns <code>true</code> if the policy requires some kinds of characters.
     */
    public boolean hasComplexityFailures() {
        // True if any one of the four flags is set.
        return uppercaseRequired || lowercaseRequired || numericRequired || nonAlphaNumericRequired;
    }

    /**
     * These return the policy's flags as given, not a test of some password.
     */
    public boolean lacksUpperCase() {
        return uppercaseRequired;
    }

    public boolean lacksLowerCase() {
        return lowercaseRequired;
    }

    public boolean lacksDigit() {
        return numericRequired;
    }

    public boolean lacksNonAlphaNumeric() {
        return nonAlphaNumericRequired;
    }
}
