package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 Represents a data transfer quota consisting of a total transfer bytecount and
 the transfer period.
 */
public class Quota {
	private long bytes;
	private long resetPeriod;
	private static final String strings[] = {
		decodeXor(toXorChars("")),
		decodeXor(toXorChars("")),
		decodeXor(toXorChars(""))
	};

	/**
	 Constructs a quota with bytecount and period settings
	 @param bytes number of bytes that may be transfered
	 @param resetPeriod period after which this quota is reset, must be
   greater than zero
	 */
	public Quota(final long bytes, final long resetPeriod) {
		setBytes(bytes);
		setResetPeriod(resetPeriod);
	}

	/**
	 Copy constructor
	 @param quota Quota to copy form
	 */
	public Quota(Quota quota) {
		this(quota.bytes, quota.resetPeriod);
	}

	/** Empty constructor */
	public Quota() {
	}

	/**
	 Returns the number of bytes that may be transfered
	 @return number of bytes that may be transfered
	 */
	public long getBytes() {
		return bytes;
	}

	/**
	 Sets the number of bytes that may be transfered
	 @param bytes number of bytes that may be transfered
	 */
	public void setBytes(final long bytes) {
		Assert.greaterOrEqual(bytes, 0L, strings[0]);
		this.bytes = bytes;
	}

	/**
	 Returns the period of time after which this quota is reset
	 @return reset period
	 */
	public long getResetPeriod() {
		return resetPeriod;
	}

	/**
	 Sets the period of time after which this quota is reset, must be greater than zero
	 @param resetPeriod reset period
	 */
	public void setResetPeriod(final long resetPeriod) {
		Assert.greater(resetPeriod, 0L, strings[0]);
		this.resetPeriod = resetPeriod;
	}

	/**
	 String representation
	 @return string representation
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(strings[1]).append(bytes).append(strings[2]).append(resetPeriod);
		return sb.toString();
	}


private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
        chars[0] ^= 56;
    return chars;
}



private static String decodeXor(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
        char value = chars[i];
        int key;
        switch (i % 5) {
            case 0:
                key = 2;
                break;
            case 1:
                key = 12;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 52;
                break;
            default:
                key = 56;
                break;
        }

        chars[i] = (char) (value ^ key);
    }
    return new String(chars).intern();
}
}
