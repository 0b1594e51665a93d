/*
 * Holds the account templates used by the service and gives them to TemplateSource and
 * TemplateReceiver callers. A static label table feeds a factory that builds a default template,
 * which is enabled and allows e-mail file transfer and password changes, with one local file
 * descriptor. The factory runs once for the public DEFAULT_TEMPLATE constant and again on each
 * no-argument construction.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.managedtransfer.TemplateReceiver;
import com.elrorio.inet.managedtransfer.TemplateSource;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

/**
 * Service descriptor holding account templates.
 */
public class AccountTemplateServiceDescriptor implements ServiceDescriptor, TemplateSource, TemplateReceiver {

    // Must be initialized before DEFAULT_TEMPLATE, which reads it.
    private static final String[] labels = {
            /* 00 */ xorDecode(
                toXorChars("")
            ),

            /* 01 */ xorDecode(
                toXorChars("")
            ),

            /* 02 */ xorDecode(
                toXorChars("")
            )
    };


    /**
     * This shared instance is separate from the templates that the no-argument constructor builds,
     * so changes to a descriptor's template do not reach this constant.
     */
    static public final AccountTemplate DEFAULT_TEMPLATE = createDefaultTemplate();


    private AccountTemplate[] templates;


    /**
     * No null check is made, so getTemplates can later return null.
     */
    public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
        setTemplates(templates);
    }

    /**
     * Creates descriptor with a single default template containing
     * one local file descriptor.
     */
    public AccountTemplateServiceDescriptor() {
        // A fresh template is built on each call instead of reusing DEFAULT_TEMPLATE, so
        // descriptors never share one mutable template object.
        this(new AccountTemplate[]{createDefaultTemplate()});
    }


    /**
     * Reads labels[0] as the template name and labels[1] as the location of its single local file
     * descriptor. That descriptor gets an empty first argument, new default AccessPermissions and
     * the flag true.
     */
    private static AccountTemplate createDefaultTemplate() {
        String location = labels[1];

        VirtualFileDescriptor[] descriptors = {
                new VirtualLocalFileDescriptor("", new AccessPermissions(), location, true)
        };

        AccountTemplate template = new AccountTemplate(labels[0], descriptors);
        template.setEnabled(true);
        template.setEmailFileTransferAllowed(true);
        template.setPasswordChangingAllowed(true);
        return template;
    }


    /**
     * {@inheritDoc}
     */
    public AccountTemplate[] getTemplates() {
        // Returns the stored array itself, so a caller's element writes change this descriptor.
        return templates;
    }

    /**
     * {@inheritDoc}
     */
    public void setTemplates(AccountTemplate[] templates) {
        this.templates = templates;
    }


    public String toString() {
        return labels[2];
    }

    static private char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // 0x53 equals the case-4 key 83; a single character is XORed with it here and then
            // with 65 at index 0 in xorDecode.
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Removes the repeating five-key XOR mask from an embedded string.
    static private String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys are chosen by position modulo 5: index 3 takes 88 and index 5 wraps back to 65.
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
