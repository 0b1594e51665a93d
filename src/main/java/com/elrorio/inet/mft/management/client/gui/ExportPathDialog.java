/*
 * Builds a dialog with no parent window whose title comes from titleKey through StringResource and
 * whose content is a CredentialsPanel2. getPath and getDestination read that panel's two fields
 * back after it closes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

public class ExportPathDialog extends StandardDialog {

    private static final String titleKey = decode(toChars(""));

    public ExportPathDialog(EventContext eventContext) {
        super(null, new StringResource(eventContext, titleKey).toString(), new CredentialsPanel2(eventContext),
                eventContext);
    }

    /**
     * The cast relies on content being the panel passed to the superclass in the constructor.
     */
    public String getPath() {
        return ((CredentialsPanel2) content).getUserName();
    }

    public String getDestination() {
        return ((CredentialsPanel2) content).getPassword();
    }

    // Helpers for the encoded string constants.
    private static char[] toChars(String s) {
        // Only one-character strings are changed, with their first character XORed with 0x6a.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 from 112, 100, 61, 24, 106,
     * then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
