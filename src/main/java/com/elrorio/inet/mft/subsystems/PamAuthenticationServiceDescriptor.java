/*
 * Holds two settings: a debug switch and an optional account-template name, where null means none.
 * Neither setter validates, and toString returns one fixed description no matter what the fields
 * hold.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;

public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private boolean debugEnabled;
    private String accountTemplate;
    public static boolean flowFlag;
    public static boolean verifyFlag;

    private static final String description = decode(toChars(""));

    /**
     * Routes through the setters, which store the values unchanged.
     */
    public PamAuthenticationServiceDescriptor(boolean debugEnabled, String accountTemplate) {
        setDebugEnabled(debugEnabled);
        setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves debug false and the template null.
     */
    public PamAuthenticationServiceDescriptor() {
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * Unchecked; the panel passes null when its template checkbox is cleared.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    /**
     * Every instance returns the same interned string, so it cannot tell instances apart.
     */
    public String toString() {
        return description;
    }

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * In-place XOR with a key picked by index mod 5 from this class's five-key cycle; the result
     * is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
