/*
 * Write-side counterpart of PasswordPolicy, with one setter for each of its nine getters;
 * wrapper-typed parameters accept null.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicySetter {

	void setMinPasswordLength(Integer minPasswordLength);

	void setMaxPasswordAge(Long maxPasswordAge);

	void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays);

	void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength);

	void setUppercaseRequired(boolean uppercaseRequired);

	void setLowercaseRequired(boolean lowercaseRequired);

	void setNumericRequired(boolean numericRequired);

	void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired);

	void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied);

}
