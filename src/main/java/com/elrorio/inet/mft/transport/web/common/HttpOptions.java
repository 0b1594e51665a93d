/*
 * Adds string constants for HTTP options to those inherited from VfsConstants. Each constant is
 * built at class load by XORing its characters with a repeating five-value key.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VfsConstants;

public class HttpOptions extends VfsConstants {

	public static final String REDIRECTION_URL = decodeXor(toXorChars(""));
	public static final String CONNECTION_TIMEOUT = decodeXor(toXorChars(""));

	public static final String SHOW_LOGIN_INFO = decodeXor(toXorChars(""));
	public static final String SHOW_ACCOUNT_LINK = decodeXor(toXorChars(""));
	public static final String SHOW_TRANSFER_TYPE_OPT = decodeXor(toXorChars(""));
	public static final String SHOW_BUTTONS_SHORTCUT = decodeXor(toXorChars(""));

	private static char[] toXorChars(String source) {
		char[] result = source.toCharArray();
		// A one-character source is XORed with 74 before decodeXor runs.
		if (result.length == 1) result[0] ^= 74;
		return result;
	}

	private static String decodeXor(char[] string) {
		for (int x = 0, n = string.length; x < n; x++) {
			// The key value is picked by index mod 5; interning lets equal constants share one
			// instance.
			string[x] ^= (x % 5 == 0 ? 27 :
			     x % 5 == 1 ? 116 :
			     x % 5 == 2 ? 78 :
			     x % 5 == 3 ? 77 :
			     74);
		}
		return new String(string).intern();
	}
}
