/*
 * Base for PGP mail actions that turn a message into text using CHARSET and cut it at the first
 * BODY_SEPARATOR into a keys section and a body.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    protected static final String CHARSET = decode(toCharArray3(""));
    protected static final String BODY_SEPARATOR = decode(toCharArray3(""));


    /**
     * The message bytes are decoded with CHARSET before being split as text.
     */
    protected String[] splitMessageData(MailMessage message) throws Exception {
        return splitMessageData(StringTools.decode(message.toBytes(), CHARSET));
    }

    /**
     * Always returns two elements, {keysSection, body}. With the separator at index 10, keys are
     * content[0,10) and the body starts at 10 plus the separator length. When there is no
     * separator, or it sits at index 0, keys are null and the body is the whole content.
     */
    protected String[] splitMessageData(String content) throws Exception {

        // Only the first occurrence counts, and later separators stay inside the body.
        int idx = content.indexOf(BODY_SEPARATOR);

        String keysSection = idx > 0 ? content.substring(0, idx) : null;
        String messageBody = idx > 0 ?
                content.substring(idx + BODY_SEPARATOR.length()) : content;


        return new String[]{keysSection, messageBody};
    }

    /**
     * Only a one-character input is changed, by XOR with 0x70.
     */
    private static char[] toCharArray3(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 4 uses the default key 112, and index 5 wraps back to 79.
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
