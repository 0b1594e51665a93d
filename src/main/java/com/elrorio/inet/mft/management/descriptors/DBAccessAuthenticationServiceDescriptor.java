package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Descriptor contains the URL used to authenticate user sessions.
 */
public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String url;
    private String accountTemplate;

    /**
     * Creates descriptor containing given URL and account template name.
     *
     * @param url The URL used for authentication.
     */
    public DBAccessAuthenticationServiceDescriptor(String url, String accountTemplate) {
        setUrl(url);
        setAccountTemplate(accountTemplate);
    }

    public DBAccessAuthenticationServiceDescriptor() {
    }

    /**
     * @return The URL used for authentication.
     */
    public String getUrl() {
        return url != null ? url : "";
    }

    /**
     * @param url The URL used for authentication.
     */
    public void setUrl(String url) {
        Assert.isValidString(url);

        this.url = url;
    }

    /**
     * @return The name of account template can be applied to authenticated
     *         user session.
     */
    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * @param accountTemplate The name of account template can be applied to
     *                        authenticated user session.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }


    private static final String displayName = xorDecode(
            toXorChars("")
    );


    public String toString() {
        return displayName;
    }

    public void setAccountsDirectory(String directory) { }

    static private char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Removes the repeating five-key XOR mask from an embedded string.
    static private String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
