/*
 * Swing action that shows an IPAccessRuleDialog and appends the entered rule to the
 * IPAccessRuleTableModel behind the given JTable. A rule the model already contains is reported
 * with an error notification, and the dialog is shown again. The two label texts and the
 * notification texts are built from codes when the class loads, so codes must be declared before
 * strings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction2 extends ContextAction {
    private final JTable table;

    /**
     * Declared above strings so the key is already set when the array initializer calls decode.
     */
    private static final char[] codes = prepareChars("4\020@\022A");

    private static final String[] strings = {
        decode(prepareChars("")), 
        decode(prepareChars("")), 
        decode(prepareChars("")), 
        decode(prepareChars(""))
    };
    
    public AddIpRuleAction2(EventContext context, JTable table) {
        super(context, strings[3], strings[2]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        // When DomainRulesPanel.debug is set, the do-while makes only one pass instead of
        // re-asking after a duplicate.
        boolean singleStep = DomainRulesPanel.debug;
        
        // The cast requires the table's model to be an IPAccessRuleTableModel directly; any other
        // model throws ClassCastException.
        IPAccessRuleTableModel model = (IPAccessRuleTableModel) table.getModel();
        IPAccessRuleDialog dialog = new IPAccessRuleDialog(context);
        IPAccessRule rule;
        // Ask again while the entered rule already exists
        do {
            // Cancelling leaves the model unchanged.
            if (showRuleDialog(dialog)) {
                return;
            }
            rule = dialog.getRule();
            if (!model.containsRule(rule)) {
                break;
            }
            // The duplicate rule's address mask is passed as the argument shown in the error
            // message.
            new Notification(context, strings[1], strings[0], Notification.ERROR).show(rule.getAddressMask());
        } while (!singleStep);
        model.addRule(rule);
    }

    /**
     * Shows the same dialog instance on every pass, disposes it, and reports true when the user
     * cancelled.
     */
    private boolean showRuleDialog(IPAccessRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }
    
    /**
     * Only a one-character input is altered, XOR'd with 'A'.
     */
    private static char[] prepareChars(String string){
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ 'A');
        } 
        return chars;
    }
 
    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] encoded){
        char[] c = encoded;
        int l = c.length;
        for (int i = 0; i < l; i++) {
            c[i] = (char) (c[i] ^ codes[i % codes.length]);
        }
        return new String(c).intern();
    }    
}
