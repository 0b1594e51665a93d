/*
 * Holds the settings of one authentication service: a host, a Windows domain and an optional
 * account-template name. Host and domain pass through Assert.isValidString in their setters, but
 * the template is stored unchecked, and a null template means none was chosen. The editor panel
 * builds instances from its fields and reads them back to fill those fields.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;

public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {

    private String host;
    private String windowsDomain;
    private String accountTemplate;
    public static boolean flowFlag;
    public static boolean controlFlag;

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

	/**
	 * Goes through the setters so host and domain get the same checks as later edits.
	 */
	public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
        setHost(host);
        setWindowsDomain(windowsDomain);
        setAccountTemplate(accountTemplate);
	}

	/**
	 * Leaves every field null until a setter is called.
	 */
	public NtlmServiceDescriptor() {
	}

	public String getHost() {
        return host;
	}

	/**
	 * The field is assigned only after the check returns, so a rejected value leaves the previous
	 * host in place.
	 */
	public void setHost(String host) {
        Assert.isValidString(host);

        this.host = host;
	}

	public String getWindowsDomain() {
        return windowsDomain;
	}

	public void setWindowsDomain(String windowsDomain) {
        Assert.isValidString(windowsDomain);

        this.windowsDomain = windowsDomain;
	}

	public String getAccountTemplate() {
        return accountTemplate;
	}

    /**
     * Unchecked; the panel passes null here when its template checkbox is cleared.
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

	/**
	 * Shows host, domain and template in that order, each closed by a single quote; a null
	 * template is appended as the text null by StringBuffer.
	 */
	public String toString() {
        return new StringBuffer()
            .append(strings[1])
            .append(host)
            .append('\'')
            .append(strings[0])
            .append(windowsDomain)
            .append('\'')
            .append(strings[2])
            .append(accountTemplate)
            .append('\'')
            .toString();
	}

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    /**
     * Same in-place scheme as the other classes: the key comes from index mod 5 over this class's
     * own five-key cycle, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
