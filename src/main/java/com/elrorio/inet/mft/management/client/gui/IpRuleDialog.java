/*
 * Shows an IP access rule editor panel in a standard dialog, titled for adding a new rule or,
 * through the second constructor, for editing a given one. The edit constructor chains to the add
 * constructor, then replaces the title and loads the rule. getRule reads the edited rule back from
 * the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IpRuleDialog extends StandardDialog {

    //~ Instance variables ----------------------------------------------------

    private final IPAccessRuleEditorPanel ruleEditor;

    //~ Static variables/initializers -----------------------------------------

    private static final String titleForEdit;
    private static final String titleForAdd;

    static {

        // Both title keys come from decodeString and are resolved through StringResource whenever
        // a dialog is built.
        titleForEdit = decodeString(toCharArrayXor(""));
        titleForAdd = decodeString(toCharArrayXor(""));
    }

    //~ Constructors ----------------------------------------------------------

    public IpRuleDialog(EventContext context) {
        super(null,
            new StringResource(context, titleForAdd).toString(),
            new IPAccessRuleEditorPanel(context),
            context
        );

        // The panel is created inside the super call, so it is fetched again from getContent to
        // keep a typed reference; null is passed as the owner.
        ruleEditor = (IPAccessRuleEditorPanel) getContent();
    }

    public IpRuleDialog(EventContext context, IPAccessRule rule) {
        this(context);

        setTitle(new StringResource(context, titleForEdit).toString());
        ruleEditor.setRule(rule);
    }

    //~ Methods ---------------------------------------------------------------


    public IPAccessRule getRule() {
        return ruleEditor.getRule();
    }



    private static char[] toCharArrayXor(String key) {
        char[] chars = key.toCharArray();
        // Only a one-character key is altered, by XOR with 0x31.
        if (chars.length==1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++) {
            // The starting value 49 is always replaced, because the switch covers all five
            // remainders; index 6 uses 78.
            char xor = 49;
            switch (i%5) {
                case 0:
                    xor = 63;
                    break;
                case 1:
                    xor = 78;
                    break;
                case 2:
                    xor = 109;
                    break;
                case 3:
                    xor = 64;
                    break;
                case 4:
                    xor = 49;
                    break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }
}
