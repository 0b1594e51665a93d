/*
 * Holds one address rule: a wildcard mask, an allow flag and a reason text, with matches testing
 * an address against the mask. Accessors, matches, equals and hashCode are synchronized on the
 * rule, so a mask replaced by setAddressMask is seen whole by a concurrent match. Equality and
 * hash code use the mask alone, so two rules with the same mask but different verdicts count as
 * equal in sets and maps.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public final class IPAccessRule {

	public static boolean enabled;
	public static final String ANY_HOST_MASK_V6	= fromXorChars(toXorChars(""));
	public static final String ANY_HOST_MASK_V4	= fromXorChars(toXorChars(""));
	private Wildcard addressMask;
	private boolean allowed;
	private String reason;

	private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};


	/**
	 * Default rule: the IPv4 any-host mask, allowed, with a fixed reason text.
	 */
	public IPAccessRule() {
		this(ANY_HOST_MASK_V4, strings[0], true);
	}

	/**
	 * Goes through the setters, so the reason passes the same Assert check as later updates.
	 */
	public IPAccessRule(String addressMask, String reason, boolean allowed) {
		setAddressMask(addressMask);
		setReason(reason);
		setAllowed(allowed);
	}


	public synchronized String getAddressMask() {
		return addressMask.getWildcard();
	}

	public synchronized void setAddressMask(String addressMask) {
		// Every call builds a new Wildcard and replaces the old one rather than changing it.
		this.addressMask = new Wildcard(addressMask);
	}

	public synchronized String getReason() {
		return reason;
	}

	public synchronized void setReason(String reason) {
		Assert.notNull(reason);
		this.reason = reason;
	}

	public synchronized boolean isAllowed() {
		return allowed;
	}

	public synchronized void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}


	public synchronized boolean matches(String ipAddress) {
		return addressMask.matches(ipAddress);
	}


	public synchronized boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		} else {
			IPAccessRule accessRule = (IPAccessRule) o;
			// Compares only the Wildcard masks; allowed and reason play no part.
			return addressMask.equals(accessRule.addressMask);
		}
	}

	public synchronized int hashCode() {
		return addressMask.hashCode();
	}


	/**
	 * append(addressMask) uses the Wildcard's own toString, not getAddressMask.
	 */
	public String toString() {
		return new StringBuffer().
				append(addressMask).
				append(strings[2]).
				append(this.allowed).
				append(strings[1]).
				append(this.reason).
				toString();
	}


	//decoding of the obfuscated string constants
	private static char[] toXorChars(String s) {
		// Only a one-character input is changed, by XOR with a fixed character; other input comes
		// back unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '}');
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five values chosen by position modulo 5, then
	 * interns the result.
	 */
	private static String fromXorChars(char[] chars) {
		int xorState = 0;
		for (int i = 0, n = (chars = chars).length; i < n; ) {
			switch (i % 5) {
				case 0:
					xorState = 98;
					break;
				case 1:
					xorState = 100;
					break;
				case 2:
					xorState = 12;
					break;
				case 3:
					xorState = 55;
					break;
				default:
					xorState = 125;
					break;
			}
			chars[i] = (char) (chars[i] ^ xorState);
			++i;
		}
		return (new String(chars)).intern();
	}

}
