/*
 * Holds the domain, user name and password of one login. Identity rests on domain and user name
 * alone: equals and hashCode ignore the password, and toString prints only domain and user name,
 * between two labels built at class load by toXorChars and xorDecode. The public static tamperFlag
 * is read by the constructor and is also read and written by UploadProgressToken.setBytesCopied.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class AuthToken implements Token {

    private String domain;
    private String username;
    private String password;
    public static boolean tamperFlag;

    private static final String[] labels = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public AuthToken(String domain, String username, String password) {
        boolean flawOut = tamperFlag;
        // Domain and user name go through isValidString, while the password gets only the notNull
        // check.
        Assert.isValidString(domain);
        Assert.isValidString(username);
        Assert.notNull(password);

        // The fields are set only after all three checks have run.
        this.domain = domain;
        this.username = username;
        this.password = password;

        if (flawOut) {
            Event.tamperFlag = !Event.tamperFlag;
        }
    }

    public String getDomain() {
        return this.domain;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AuthToken that = (AuthToken) o;

        // Two tokens that differ only in password are equal.
        return domain.equals(that.domain) &&
               username.equals(that.username);
    }

    public int hashCode() {
        // Uses the same two fields as equals, so equal tokens hash alike.
        return domain.hashCode() * 29 + username.hashCode();
    }

    public String toString() {
        // labels[1] leads the text and labels[0] separates the domain from the user name.
        return labels[1] + this.getDomain() + labels[0] + this.getUsername();
    }

    private static char[] toXorChars(final String string){
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6F;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, so index 0 uses 0x3A and index
     * 1 uses 0x34; the result is interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char c = chars[i];
            final int k;
            switch (i % 5) {
                case 0:
                    k = 0x3A;
                    break;
                case 1:
                    k = 0x34;
                    break;
                case 2:
                    k = 0x4F;
                    break;
                case 3:
                    k = 0x5A;
                    break;
                default:
                    k = 0x6F;
                    break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
