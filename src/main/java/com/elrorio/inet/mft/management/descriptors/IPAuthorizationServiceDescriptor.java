/*
 * Stores a maximum attempt count, a maximum timeout and a restoring timeout. The first two must be
 * positive and read as 3 and 60000 while unset. The restoring timeout may be zero and has no
 * default, so it reads 0 when never set.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_ATTEMPTS = 3;
    public static final long DEFAULT_TIMEOUT = 60000;


    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;

    public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public IPAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts() {
        // Zero marks the field as unset, because setMaxAttempts rejects any value of 0 or below.
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int maxAttempts) {
        Assert.greater(maxAttempts, 0L, messages[1]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        // Zero again means unset, since setMaxTimeout stores only positive values.
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[1]);
        this.maxTimeout = maxTimeout;
    }

    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long restoringTimeout) {
        // Zero is allowed here, unlike the two limits above; only negative values fail.
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[2]);
        this.restoringTimeout = restoringTimeout;
    }

    public String toString() {
        return messages[0];
    }

    private static final String[] messages = new String[]{
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))
    };

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        int charsCount = chars.length;
        if (charsCount == 1) {
            // Only a one-character input is XORed here first.
            chars[0] = (char)(chars[0] ^ 'p');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            char ch1 = chars[i];
            char ch2;
            switch(i % 5) {
                case 0: ch2 = 42; break;
                case 1: ch2 = 119; break;
                case 2: ch2 = 124; break;
                case 3: ch2 = 90; break;
                default: ch2 = 112; break;
            }
            // Each character is XORed in place with the key chosen by its index modulo five.
            chars[i] = (char)(ch1 ^ ch2);
        }
        String s = new String(chars);
        return s.intern();
    }
}
