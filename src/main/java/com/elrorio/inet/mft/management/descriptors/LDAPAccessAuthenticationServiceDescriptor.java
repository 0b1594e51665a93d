/*
 * Holds LDAP login settings: host, port, a user DN pattern, an account template and two flags.
 * Host, port and pattern are checked by their setters. While unset, their getters return an empty
 * string, 389 and an empty string. The account template has neither check nor fallback, and
 * toString returns a fixed message.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
	public static final int DEFAULT_PORT = 389;

	private String host;
	private int port;
	private String userDNPattern;
	private String accountTemplate;
	private boolean useSsl;
	private boolean emptyPasswordAllowed;

	public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern,
			String accountTemplate, boolean useSsl, boolean emptyPasswordAllowed) {
		setHost(host);
		setPort(port);
		setUserDNPattern(userDNPattern);
		setAccountTemplate(accountTemplate);
		setUseSsl(useSsl);
		setEmptyPasswordAllowed(emptyPasswordAllowed);
	}

	public LDAPAccessAuthenticationServiceDescriptor() {
	}

	public String getHost() {
		// An unset host reads as an empty string here, not as a message entry.
		return host != null ? host : "";
	}

	public void setHost(String host) {
		Assert.isValidString(host);
		this.host = host;
	}

	public int getPort() {
		// The 389 fallback applies whatever useSsl holds; a stored port is returned unchanged.
		return port > 0 ? port : DEFAULT_PORT;
	}

	public void setPort(int port) {
		// Ports 1 through 65535 pass, inclusive; 0 fails before the field is written.
		Assert.inRangeInclusive(port, 1L, 65535L, messages[1]);
		this.port = port;
	}

	public String getUserDNPattern() {
		return userDNPattern != null ? userDNPattern : "";
	}

	public void setUserDNPattern(String userDNPattern) {
		// Null is rejected, while an empty pattern is accepted.
		Assert.notNull(userDNPattern);
		this.userDNPattern = userDNPattern;
	}

	public String getAccountTemplate() {
		// No fallback here, so this returns null while the template is unset.
		return accountTemplate;
	}

	public void setAccountTemplate(String accountTemplate) {
		this.accountTemplate = accountTemplate;
	}

	public boolean getUseSsl() {
		return useSsl;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	public boolean getEmptyPasswordAllowed() {
		return emptyPasswordAllowed;
	}

	public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed) {
		this.emptyPasswordAllowed = emptyPasswordAllowed;
	}

	public void setAccountsDirectory(String path) {
	}

	public String toString() {
		return messages[0];
	}

	private static final String[] messages = new String[] { decodeString(toCharArrayXor("")),
			decodeString(toCharArrayXor("")) };

	private static char[] toCharArrayXor(String s) {
		char[] chars = s.toCharArray();
		int charsCount = chars.length;
		if (charsCount == 1) {
			// Only a one-character input is XORed here first.
			chars[0] = (char) (chars[0] ^ 'I');
		}
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a five-value key cycle
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; ++i) {
			char ch1 = chars[i];
			char ch2;
			switch (i % 5) {
			case 0:
				ch2 = 108;
				break;
			case 1:
				ch2 = 118;
				break;
			case 2:
				ch2 = 108;
				break;
			case 3:
				ch2 = 53;
				break;
			default:
				ch2 = 73;
				break;
			}
			// The key cycles through five values by index, and each result is written back into
			// the same array.
			chars[i] = (char) (ch1 ^ ch2);
		}
		String s = new String(chars);
		// Interning lets equal constants share one String instance.
		return s.intern();
	}
}
