/*
 * Carries the password rules a refused login broke: a minimum length that may be null and four
 * flags for the kinds of character required; the constructor sets every field once, they are only
 * read after, and the message stays unset.
 */
package com.elrorio.inet.managedtransfer;

/**
 * A login was refused because its password does not meet the password policy
 * of the domain (which refuses such logins); tells what the policy requires.
 */
public class LoginPasswordRequirementsFailure extends EventCounter {

    /**
     * An Integer, so it may be null; the getter returns it as it is, and unboxing a null fails.
     */
    private final Integer minPasswordLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    /**
     * Arguments follow the getter order: minimum length, then uppercase, lowercase, numeric and
     * non-alphanumeric; swapping two of the booleans still compiles.
     */
    public LoginPasswordRequirementsFailure(Integer minPasswordLength, boolean uppercaseRequired,
                                            boolean lowercaseRequired,
                                            boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minPasswordLength = minPasswordLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }
}
