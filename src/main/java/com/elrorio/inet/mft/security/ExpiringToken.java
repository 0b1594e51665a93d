package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventContext;

//----------------------------------------
//  A key that expires after a given
//  period; it can fire a notice event
//  carrying the key
//----------------------------------------

class ExpiringToken {

	private final String key;		//the key - equality and hash code depend on it alone
	private final long expiresAt;	//time in milliseconds when the key expires

	private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};


	ExpiringToken(String key, long expiresIn) {
		this.key = key;

		long currentTime = System.currentTimeMillis();
		expiresAt = currentTime + expiresIn;
	}


	public boolean isExpired() {
		return expiresAt <= System.currentTimeMillis();
	}

	public void sendExpiryNotice(EventContext context) throws Exception {
		TextEvent expiryNotice = new TextEvent(context, key);
		expiryNotice.fire();
	}


	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ExpiringToken that = (ExpiringToken) o;
		return key.equals(that.key);
	}

	public int hashCode() {
		return key.hashCode();
	}


	public String toString() {
		return new StringBuffer().
				append(strings[0]).
				append(key).
				append('\'').
				append(strings[1]).
				append(expiresAt).
				append("").
				toString();
	}


	//decoding of the obfuscated string constants
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '\u000e');
		}
		return chars;
	}

	private static String fromXorChars(char[] chars) {
		int xorState = 0;
		for (int i = 0, n = (chars = chars).length; i < n; ) {
			switch (i % 5) {
				case 0:
					xorState = 102;
					break;
				case 1:
					xorState = 112;
					break;
				case 2:
					xorState = 35;
					break;
				case 3:
					xorState = 114;
					break;
				default:
					xorState = 14;
					break;
			}
			chars[i] = (char) (chars[i] ^ xorState);
			++i;
		}
		return (new String(chars)).intern();
	}

}
