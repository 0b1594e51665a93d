package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Authorization service descriptor for authorization of user accounts.
 */
public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {

    /**
     * One minute in milliseconds.
     */
    static public final long DEFAULT_TIMEOUT = 60 * 1000;

    /**
     * The default loginAttempts number.
     */
    static public final int DEFAULT_ATTEMPTS = 3;


    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;


    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public AccountAuthorizationServiceDescriptor() {
    }


    /**
     * @return Maximum of failed authorization attempts.
     */
    public int getMaxAttempts() {
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    /**
     * @param maxAttempts Maximum of failed authorization attempts.
     */
    public void setMaxAttempts(int maxAttempts) {
        Assert.greater(maxAttempts, 0L, messages[2]);

        this.maxAttempts = maxAttempts;
    }

    /**
     * @return Time period in milliseconds that client should wait
     *         after maximum number of failed authorization attempts.
     */
    public long getMaxTimeout() {
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    /**
     * @param maxTimeout Time period in milliseconds that client should wait
     *                   after maximum number of failed authorization attempts.
     */
    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[1]);

        this.maxTimeout = maxTimeout;
    }

    /**
     * @return Server restoring timeout in ms.
     */
    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    /**
     * @param restoringTimeout Server restoring timeout in ms.
     */
    public void setRestoringTimeout(long restoringTimeout) {
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[0]);

        this.restoringTimeout = restoringTimeout;
    }


    private static final String[] messages = {
            /* 00 */ xorDecode(
                toXorChars("")
            ),

            /* 01 */ xorDecode(
                toXorChars("")
            ),

            /* 02 */ xorDecode(
                toXorChars("")
            ),

            /* 03 */ xorDecode(
                toXorChars("")
            )
    };


    public String toString() {
        return messages[3];
    }

    static private char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    // Removes the repeating five-key XOR mask from an embedded string.
    static private String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
