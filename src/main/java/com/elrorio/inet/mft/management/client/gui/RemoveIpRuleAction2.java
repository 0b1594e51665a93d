/*
 * Removes the IP access rule in the selected table row after the user confirms. actionPerformed
 * copies the rules from the table's IPAccessRuleTableModel, drops the selected entry from the
 * copy, and writes the shorter array back only when the confirmation returns true. The action's
 * name, description and confirmation texts are static strings set by the static block at the end
 * of the class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveIpRuleAction2 extends ContextAction {

    private static final String name;
    private static final String description;
    private static final String confirmTitle;
    private static final String confirmMessage;

    //~ Instance variables ----------------------------------------------------

    private JTable table;

    //~ Constructors ----------------------------------------------------------

    public RemoveIpRuleAction2(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    //~ Methods ---------------------------------------------------------------

    public void actionPerformed(ActionEvent e) {
        int index = table.getSelectedRow();
        // No selected row means there is nothing to remove.
        if (index == -1) return;

        IPAccessRuleTableModel model = (IPAccessRuleTableModel) table.getModel();
        // Works on a mutable copy, so a declined confirmation leaves the model untouched. With
        // rules [A, B, C] and row 1 selected, B is removed, and once the user confirms, the model
        // receives [A, C]. The row index is used directly as the list index.
        List rules = new ArrayList(Arrays.asList(model.getRules()));
        IPAccessRule rule = (IPAccessRule) rules.remove(index);
        if (confirmRemoval(rule)) model.setRules((IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]));
    }

    private boolean confirmRemoval(IPAccessRule rule) {
        // The rule's address mask is passed to the confirmation's show, and its boolean result
        // decides the removal.
        return new Confirmation(context, confirmTitle, confirmMessage).show(rule.getAddressMask());
    }

    private static char[] prepareChars(String internalChars) {
        char[] chars = internalChars.toCharArray();
        // Only a one-character key is altered, by XOR with 0x56.
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decode(char[] src) {
        char[] text = src;
        for (int i = 0, size = text.length; i < size; i++) {
            char value = text[i];
            char mask;
            // The mask depends on the index modulo 5, so index 4 uses 86; characters are rewritten
            // in the given array and the result is interned.
            switch (i % 5)  {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 86;
                    break;
            }
            text[i] = (char) (value ^ mask);
        }
        return new String(text).intern();
    }

    static {
        // Runs when the class is initialized, before any constructor passes name and description
        // to super.
        name = decode(prepareChars(""));
        description = decode(prepareChars(""));
        confirmTitle = decode(prepareChars(""));
        confirmMessage = decode(prepareChars(""));
    }

}
