/*
 * Removes the selected rule from an IP access rule table, but only after the user confirms. The
 * rules are copied out of the table's IPAccessRuleTableModel into a list, and the entry at the
 * selected index is removed. On confirmation the shortened array is written back with setRules;
 * otherwise the model keeps its rules.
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

final class RemoveIpRuleAction extends ContextAction {

    private static final String name = decode(prepareChars(""));
    private static final String description = decode(prepareChars(""));
    private static final String confirmTitle = decode(prepareChars(""));
    private static final String confirmMessage = decode(prepareChars(""));

    /**
     * Set only in the constructor, and its model must be an IPAccessRuleTableModel for the cast in
     * actionPerformed to succeed.
     */
    private JTable table;

    public RemoveIpRuleAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // A result of -1 from getSelectedRow means no row is selected, so there is nothing to
        // remove.
        if (selectedRow == -1) {
            return;
        }

        IPAccessRuleTableModel model = ((IPAccessRuleTableModel) table.getModel());
        // The Arrays.asList view is fixed-size and rejects remove, so it is copied into an
        // ArrayList. The view row is used directly as the index. For example, with rules [A, B, C]
        // and row 1 selected, B is removed and shown for confirmation, and on approval the model
        // receives [A, C].
        List rules = new ArrayList(Arrays.asList(model.getRules()));
        if (confirmRemoval((IPAccessRule) rules.remove(selectedRow))) {
            model.setRules((IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]));
        }
    }

    /**
     * The confirmation shows the rule's address mask and returns the user's answer.
     */
    private boolean confirmRemoval(IPAccessRule rule) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(rule.getAddressMask());
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x6E.
     */
    private static char[] prepareChars(String str){
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x6E;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, repeating every five
     * characters; the result is interned.
     */
    private static String decode(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            switch(i % 5){
                case 0:
                    chars[i] ^= 34;
                    break;
                case 1:
                    chars[i] ^= 27;
                    break;
                case 2:
                    chars[i] ^= 39;
                    break;
                case 3:
                    chars[i] ^= 70;
                    break;
                default:
                    chars[i] ^= 110;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
