/*
 * Holds a message object, an integer flag set and a lowercased protocol string. It answers each
 * feature question by checking whether the protocol string contains a token from a table decoded
 * at class load.
 */
package com.elrorio.inet.session2;

import com.elrorio.inet.MailMessage;

import java.io.Serializable;

public class ConnectionInfo implements Serializable {
    private MailMessage ui;
    private String protocol = null;
    private int flags;

    private static final String[] strings;

    static {
        String[] enc = new String[] {
                "",
                "",
                "",
                "",
                ""
        };
        String[] dec = new String[enc.length];
        for (int i = 0; i < enc.length; i++) {
            dec[i] = decrypt(toChars(enc[i]));
        }
        strings = dec;
    }

    /**
     * The protocol is stored lowercased, so tokens must be lowercase to match; a null protocol
     * stays null and makes every feature check false.
     */
    public ConnectionInfo(MailMessage ui, int flags, String protocol) {
        this.ui = ui;
        this.flags = flags;
        if (protocol != null)
            this.protocol = protocol.toLowerCase();
    }

    public boolean isAuthEnabled() {
            return containsToken(strings[2]);
    }

    public boolean isSslEnabled() {
        return containsToken(strings[0]);
    }

    public boolean isTlsEnabled() {
        return containsToken(strings[1]);
    }

    public boolean isProxyEnabled() {
        return containsToken(strings[3]);
    }

    public boolean isDebugEnabled() {
        return containsToken(strings[4]);
    }

    public MailMessage getUi() {
        return ui;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * A plain substring test, so a token matches anywhere in the protocol string, including inside
     * a longer word.
     */
    private boolean containsToken(String token) {
        return protocol != null && protocol.indexOf(token) != -1;
    }

    private static char[] toChars(String s) {
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] = (char)(array[0] ^ '\\');
        }
        return array;
    }


    /**
     * XORs each character in place with a key picked by its position modulo 5, with position 4
     * keeping the initial key; toChars first flips a lone character with a backslash.
     */
    private static String decrypt(char[] encArray) {
        int len = encArray.length;
        char[] chars = encArray;
        for (int lcv = 0; lcv < len; lcv++) {
            int key = 92;
            switch (lcv%5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 33;
                    break;
            }
            encArray[lcv] = (char)(chars[lcv] ^ key);
        }
        return new String(encArray).intern();
    }
}
