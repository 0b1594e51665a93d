/*
 * Describes account-list authentication for display only: toString returns a name built once at
 * class load, when an embedded string passes through toXorChars and then xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

/**
 * <p>The descriptor of authentication service to authenticate users against account list from an application
 * configuration.</p>
 */
public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {


    private static final String displayName = xorDecode(
            toXorChars("")
    );


    public String toString() {
        return displayName;
    }

    /**
     * Only a one-character source is changed here, by XOR with 0x79; longer or empty sources come
     * back as their plain char arrays.
     */
    static private char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // Removes the repeating five-key XOR mask from an embedded string.
    static private String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position modulo 5, so index 7 takes the case-2 key 112. XOR
            // undoes itself, so running the same keys again restores the input.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

}
