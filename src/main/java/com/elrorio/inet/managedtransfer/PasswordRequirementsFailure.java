package com.elrorio.inet.managedtransfer;

/**
 * A new password does not meet the password policy of the domain.
 */
public class PasswordRequirementsFailure extends PasswordPolicyException {

    public PasswordRequirementsFailure(Integer minPasswordLength, boolean uppercaseRequired,
                                       boolean lowercaseRequired, boolean numericRequired,
                                       boolean nonAlphaNumericRequired) {
        // Adds nothing to PasswordPolicyException. Only the type marks a refused new password.
        super(minPasswordLength, uppercaseRequired, lowercaseRequired, numericRequired, nonAlphaNumericRequired);
    }
}
