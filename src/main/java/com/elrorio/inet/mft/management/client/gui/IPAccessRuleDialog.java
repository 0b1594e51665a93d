/*
 * Wraps an IPAccessRulePanel in a standard dialog for creating an IP access rule. The second
 * constructor turns it into an editor: it loads an existing rule into the panel and switches the
 * title to the edit text. getRule reads the rule back from the panel's current state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IPAccessRuleDialog extends StandardDialog {

    private static final String title = decodeString(toCharArrayXor(""));
    private static final String editTitle = decodeString(toCharArrayXor(""));

    /**
     * Field initializers run after the superclass constructor, so getContent already returns the
     * IPAccessRulePanel that was passed to super.
     */
    private final IPAccessRulePanel content = (IPAccessRulePanel) getContent();

    public IPAccessRuleDialog(EventContext context) {
        super(null, new StringResource(context, title).toString(), new IPAccessRulePanel(context), context);
    }

    public IPAccessRuleDialog(EventContext context, IPAccessRule rule) {
        this(context);
        setTitle(new StringResource(context, editTitle).toString());
        // The panel is filled only after the base dialog has been built, so the edit values
        // replace the panel's initial state.
        content.setRule(rule);
    }

    public IPAccessRule getRule() {
        return content.getRule();
    }

    // Decodes an encoded string constant.
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by i % 5; positions 3 and 4 both use '$'.
        for (int i = 0, l = chars.length; i < l; i++) {
            char aChar = chars[i];
            int key;
            switch (i % 5) {
                case 0: key = '1'; break;

                case 1: key = ' '; break;

                case 2: key = 'e'; break;

                case 3: key = '$'; break;

                default: key = '$';
            }
            aChar = (char) (aChar ^ key);
            chars[i] = aChar;
        }

        return new String(chars).intern();
    }

    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '$');
        }
        return chars;
    }
}
