/*
 * Read-only view of password policy settings; the numeric values are wrapper types and may be
 * null, while the flags are primitive booleans.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicy {

	Integer getMinPasswordLength();

	Long getMaxPasswordAge();

	Integer getPasswordExpirationNotificationDays();

	Integer getEqualPasswordsHistoryLength();

	boolean isUppercaseRequired();

	boolean isLowercaseRequired();

	boolean isNumericRequired();

	boolean isNonAlphaNumericRequired();

	boolean isNonCompliantPasswordLoginDenied();

}
