package com.elrorio;

/**
 * The user credentials.
 */
public class Credentials {
	private String user;
	private String password;
	
	private static final String[] messages = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	public Credentials(String user, String password) {
		this.user = PathUtil.normalize(user);
		this.password = PathUtil.normalize(password);
	}

	/**
	 * Gets a user name.
	 *
	 * @return user name
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Gets a password.
	 *
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	public String toString() {
		return messages[1]+user+messages[0]+password;
	}

	// Decodes an obfuscated string, first step.
	private static char[] decodeChars(String text) {
		char[] data = text.toCharArray();
		if (data.length == 1)
			data[0] ^= 0x65;
		return data;
	}

	// Decodes an obfuscated string, second step.
	private static String decodeString(char[] data) {
		int dataSize = data.length;

		for (int index = 0; index < dataSize; index++) {
			data[index] ^= (index%5 == 0) ? 108 : (index%5 == 1) ? 48 : (index%5 == 2) ? 78 : (index%5 == 3) ? 74 : 101;
		}
		return new String(data).intern();
	}
}
