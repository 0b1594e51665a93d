package com.elrorio.inet;

/**
 * A new password does not meet the password policy; tells what the policy requires.
 */
public class PasswordPolicyFailure extends PasswordRejectedException {

    /**
     * An Integer rather than an int, so a policy with no least length can hold null.
     */
    private final Integer minPasswordLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    public PasswordPolicyFailure(Integer minPasswordLength, boolean uppercaseRequired, boolean lowercaseRequired,
            boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minPasswordLength = minPasswordLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    /**
     * Returns the least length of a password, or <code>null</code> if the policy sets none.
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

    /**
     * Tells whether the policy requires any kind of character.
     */
    public boolean hasRequiredFlags() {
        // The length rule is not counted here; check getMinPasswordLength on its own.
        return uppercaseRequired || lowercaseRequired || numericRequired || nonAlphaNumericRequired;
    }
}
