/*
 * Holds a password policy as mutable fields with plain getters and setters, and checks a candidate
 * password against it through separate assert methods, each of which throws when its rule is
 * broken. The checks share only the policy fields, so a caller can run whichever it needs in any
 * order. Each check returns at once when its flag is off or, for the two nullable limits, when the
 * limit is null. Exception messages and the toString text come from one static array, built when
 * the class loads by passing each constant through toXorChars and then decodeString.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.PasswordPolicy;
import com.elrorio.inet.mft.security.PasswordPolicySetter;
import com.elrorio.inet.vfs.Account;

public class PasswordServiceDescriptor implements ServiceDescriptor, PasswordPolicy, PasswordPolicySetter {

	/**
	 * Null means there is no length rule, and assertLengthValid skips its check.
	 */
	private Integer minPasswordLength;
	private Long maxPasswordAge;
	private Integer passwordExpirationNotificationDays;
	/**
	 * Null turns off assertNotRepeated; otherwise the value is handed to Account.isUsedPassword as
	 * the history depth.
	 */
	private Integer equalPasswordsHistoryLength;
	private boolean uppercaseRequired;
	private boolean lowercaseRequired;
	private boolean numericRequired;
	private boolean nonAlphaNumericRequired;
	private boolean nonCompliantPasswordLoginDenied;
	/**
	 * Each index is fixed by the code that reads it: 0 to 3 for the uppercase, lowercase, digit
	 * and non-alphanumeric failures, 5 and 4 around the minimum length in assertLengthValid, and 6
	 * for toString.
	 */
	private static final String[] passwordMessages = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
	
	
	public Integer getMinPasswordLength() {
		return minPasswordLength;
	}

	
	public void setMinPasswordLength(Integer length) {
		minPasswordLength = length;
	}

	
	public Long getMaxPasswordAge() {
		return maxPasswordAge;
	}

	
	public void setMaxPasswordAge(Long maxAge) {
		maxPasswordAge = maxAge;
	}
	

	public Integer getPasswordExpirationNotificationDays() {
		return passwordExpirationNotificationDays;
	}


	public void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays) {
		this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
	}


	public Integer getEqualPasswordsHistoryLength() {
		return equalPasswordsHistoryLength;
	}


	public void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength) {
		this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
	}


	public boolean isUppercaseRequired() {
		return uppercaseRequired;
	}


	public void setUppercaseRequired(boolean uppercaseRequired) {
		this.uppercaseRequired = uppercaseRequired;
	}


	public boolean isLowercaseRequired() {
		return lowercaseRequired;
	}


	public void setLowercaseRequired(boolean lowercaseRequired) {
		this.lowercaseRequired = lowercaseRequired;
	}


	public boolean isNumericRequired() {
		return numericRequired;
	}


	public void setNumericRequired(boolean numericRequired) {
		this.numericRequired = numericRequired;
	}


	public boolean isNonAlphaNumericRequired() {
		return nonAlphaNumericRequired;
	}


	public void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired) {
		this.nonAlphaNumericRequired = nonAlphaNumericRequired;
	}


	public boolean isNonCompliantPasswordLoginDenied() {
		return nonCompliantPasswordLoginDenied;
	}


	public void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied) {
		this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
	}


	public String toString() {
		// Every instance returns the same interned constant, whatever its policy values are.
		return passwordMessages[6];
	}


	/**
	 * Checks that the password is not shorter than the minimum length, if one is set.
	 */
	public void assertLengthValid(char[] password) throws BadPasswordException {
		// The Integer is unboxed only after the null test. With a minimum of 8, a 6-char password
		// fails and an 8-char one passes; the message is element 5, then the number, then element
		// 4.
		if (minPasswordLength != null && password.length < minPasswordLength) {
			throw new BadPasswordException(passwordMessages[5] + minPasswordLength + passwordMessages[4]);
		}
	}

	/**
	 * Checks that the password contains an uppercase letter, if required.
	 */
	public void assertUppercaseIncluded(char[] password) throws BadPasswordException {
		if (!uppercaseRequired) {
			return;
		}
		// Returns on the first uppercase char; an empty array skips the loop and throws while the
		// rule is on.
		for (int i = 0; i < password.length; i++) {
			if (Character.isUpperCase(password[i])) {
				return;
			}
		}
		throw new BadPasswordException(passwordMessages[0]);
	}

	/**
	 * Checks that the password contains a lowercase letter, if required.
	 */
	public void assertLowercaseIncluded(char[] password) throws BadPasswordException {
		if (!lowercaseRequired) {
			return;
		}
		for (int i = 0; i < password.length; i++) {
			if (Character.isLowerCase(password[i])) {
				return;
			}
		}
		throw new BadPasswordException(passwordMessages[1]);
	}

	/**
	 * Checks that the password contains a digit, if required.
	 */
	public void assertNumericIncluded(char[] password) throws BadPasswordException {
		if (!numericRequired) {
			return;
		}
		for (int i = 0; i < password.length; i++) {
			// Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
			if (Character.isDigit(password[i])) {
				return;
			}
		}
		throw new BadPasswordException(passwordMessages[2]);
	}

	/**
	 * Checks that the password contains a character that is neither a letter nor a digit, if required.
	 */
	public void assertNonAlphaNumericIncluded(char[] password) throws BadPasswordException {
		if (!nonAlphaNumericRequired) {
			return;
		}
		for (int i = 0; i < password.length; i++) {
			// Any char that is neither letter nor digit counts, so a space is enough: "abc 1"
			// passes.
			if (!Character.isLetterOrDigit(password[i])) {
				return;
			}
		}
		throw new BadPasswordException(passwordMessages[3]);
	}

	/**
	 * Checks if same password has been used before.
	 */
	public void assertNotRepeated(char[] password, Account account) throws PasswordRepeatedException {
		// The short-circuit means account is not touched when no history length is set. Whether a
		// password counts as repeated is decided by Account.isUsedPassword alone.
		if (equalPasswordsHistoryLength != null 
				&& account.isUsedPassword(password, equalPasswordsHistoryLength))
		{
			throw new PasswordRepeatedException();
		}
	}
	
	/**
	 * Thrown when a password does not meet the rules of the policy.
	 */
	public static class BadPasswordException extends Exception {
		public BadPasswordException(String message) {
			super(message);
		}
	}

	/**
	 * Thrown when a password was used before, within the history the policy keeps.
	 */
	public static class PasswordRepeatedException extends Exception {
		public PasswordRepeatedException() {
		}
	}

	/**
	 * Copies the string into a new array. Only a one-char input is changed here, by XOR with 0x37,
	 * before decodeString applies its own key to that same char.
	 */
	private static char[] toXorChars(String defaultString) {
		char[] chars = defaultString.toCharArray();
        if (chars.length == 1) {
        	chars[0] ^= 0x37;
        }
		return chars;
	}
	
	// Undoes the XOR obfuscation of the string constants.
	private static String decodeString(char[] encodedString) {
		// The array is changed in place; callers pass the new copy made by toXorChars.
		char[] chars = encodedString;
		// Each char is XORed with a key picked by its position modulo 5. Index 7 gives 7 % 5 = 2,
		// so the key is 102. XOR is its own inverse, so applying the same keys twice restores the
		// input.
		for (int i = 0, length = chars.length; i < length; i++) {
			char xor;
			switch (i % 5) {
				case 0:  xor = 25; break;
				case 1:  xor = 119; break;
				case 2:  xor = 102; break;
				case 3:  xor = 32; break;
				default: xor = 55; break;
			}
			chars[i] ^= xor;
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
