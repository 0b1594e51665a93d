package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Plain descriptor whith custom class name to use as authenticator and
 * template name to apply for authenticated sessions.
 */
public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {


    private String authenticationClassName;
    private String accountTemplate;


    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        setAuthenticationClassName(authenticationClassName);
        setAccountTemplate(accountTemplate);
    }

    public CustomAuthenticationServiceDescriptor() {
    }


    /**
     * @return The name of class can be found by class loading machinery to
     *         use for user authentication.
     */
    public String getAuthenticationClassName() {
        return authenticationClassName != null ? authenticationClassName : "";
    }

    /**
     * @param authenticationClassName The name of class can be found by class
     *                                loading machinery to use for user authentication.
     */
    public void setAuthenticationClassName(String authenticationClassName) {
        Assert.isValidString(authenticationClassName);

        this.authenticationClassName = authenticationClassName;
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

    public void setAccountsDirectory(String directory) {
    }

    static private char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Removes the repeating five-key XOR mask from an embedded string.
    static private String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
