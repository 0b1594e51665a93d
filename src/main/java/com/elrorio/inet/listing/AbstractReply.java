/*
 * Defines the base for a reply that sends a command over a CommandChannel and reads what comes
 * back. Subclasses report through isReady whether they may run, and do the exchange in
 * parseResponse. Two helpers serve them: checkError turns reply text into an FtpClientException,
 * and assertReady refuses to run when isReady is false. The message assertReady uses is a constant
 * built once when the class loads.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

public abstract class AbstractReply {

    public abstract boolean isReady();

    public abstract void parseResponse(CommandChannel response) throws FtpClientException;

    /**
     * Returns quietly only when details starts with neither prefix; otherwise the whole reply text
     * becomes the exception message, so callers see what the server sent.
     */
    protected void checkError(String details) throws FtpClientException {
        if(!details.startsWith("") && !details.startsWith(""))
            return;
        throw new FtpClientException(details);
    }

    protected void assertReady() {
        Assert.isValidState(isReady(), strings);
    }

    /**
     * Built once at class load and shared by every subclass instance.
     */
    private static final String strings = decode(toXorChars(""));

    /**
     * Only a one-character input is changed here, in place, before decode runs over it.
     */
    private static char[] toXorChars(String comment) {
        char[] chars = comment.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\036';
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each character with one of five keys picked by its index
     * modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {

        int l = chars.length;

        for (int i = 0; i < l; i++) {
            final char ch = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (ch ^ '/');
                    break;
                case 1:
                    chars[i] = (char) (ch ^ '9');
                    break;
                case 2:
                    chars[i] = (char) (ch ^ 'f');
                    break;
                case 3:
                    chars[i] = (char) (ch ^ 'F');
                    break;
                default:
                    chars[i] = (char) (ch ^ '\036');
                    break;
            }
        }

        return new String(chars).intern();
    }

}
