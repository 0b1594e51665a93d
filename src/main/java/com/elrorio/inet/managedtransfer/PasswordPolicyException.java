/*
 * Tells why a password was refused: the policy's minimum length, which may be null, and four flags
 * for the kinds of character it requires, all fixed in the constructor; the exception message is
 * left null.
 */
package com.elrorio.inet.managedtransfer;

/**
 * A password does not meet the password policy of the domain; tells what the
 * policy requires.
 */
public class PasswordPolicyException extends AuthenticationException {

    private final Integer minPasswordLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    /**
     * The booleans come in the same order as the getters; since all four have one type, a call
     * that swaps two of them still compiles.
     */
    public PasswordPolicyException(Integer minPasswordLength, boolean uppercaseRequired, boolean lowercaseRequired,
                                   boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minPasswordLength = minPasswordLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    /**
     * Returned as stored, null included.
     */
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
