/*
 * Context action that asks the user for an IP access rule through an IpRuleDialog and appends it
 * to the table's IPAccessRuleTableModel. One dialog instance is reused in a loop. Cancelling ends
 * the action, and a rule the model already holds raises an error notification showing its address
 * mask and reopens the dialog. Any other rule is added. The action's name and description and the
 * notification texts come from a static label table built once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction extends ContextAction {
    private final JTable table;

    public AddIpRuleAction(EventContext context, JTable table) {
        super(context, labels[2], labels[3]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // The cast requires the table to sit directly on an IPAccessRuleTableModel; any other
        // model type throws ClassCastException here.
        IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();
        IpRuleDialog dialog = new IpRuleDialog(context);
        // the dialog is shown again while the entered rule already exists
        while (true) {
            if (showRuleDialog(dialog)) {
                return;
            }
            IPAccessRule rule = dialog.getRule();
            if (!model.containsRule(rule)) {
                model.addRule(rule);
                return;
            }
            new Notification(context, labels[0], labels[1], Notification.ERROR)
                .show(rule.getAddressMask());
        }
    }

    /**
     * Blocks while the dialog is visible, disposes it, then returns true when the user cancelled,
     * which is why the caller returns on true.
     */
    private boolean showRuleDialog(IpRuleDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Only a one-character input gets this extra XOR; longer inputs pass through unchanged before
     * decode.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 90;
        }
        return chars;
    }

    /**
     * XORs character i in place with one of five constants chosen by i modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] ^= i % 5 == 4? (char)90 : i % 5 == 3? (char)113 : i % 5 == 2? (char)72 : i % 5 == 1? (char)35 : (char)36;
        }
        return new String(chars).intern();
    }



    private static final String[] labels;

    static {
        labels = new String[]{
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
        };
    }
}
