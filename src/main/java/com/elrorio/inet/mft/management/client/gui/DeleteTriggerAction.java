/*
 * Removes the selected row of a JTable whose model must be a TriggerTableModel, after the user
 * confirms. When no row is selected, the action does nothing. Otherwise it reads the Trigger at
 * that row and shows a Confirmation whose show call is given the trigger's name. It removes the
 * row only when show returns true. The name, description, confirmation title and message are
 * computed once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteTriggerAction extends ContextAction {

    private static final String actionName = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));
    private static final String confirmTitle = decode(prepareChars(""));
    private static final String confirmMessage = decode(prepareChars(""));
    private final JTable table;

    public DeleteTriggerAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so there is nothing to delete.
        if (row == -1)
            return;
        // The cast throws ClassCastException if the table was built with any other model type.
        TriggerTableModel triggerTableModel = (TriggerTableModel) table.getModel();
        if (confirmDelete(triggerTableModel.getTrigger(row)))
            triggerTableModel.removeTrigger(row);
    }

    private boolean confirmDelete(Trigger trigger) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        // The trigger's name is passed to show so the dialog can refer to it. A true result means
        // the user confirmed.
        return confirmation.show(trigger.getName());
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before the cyclic pass.
        if (chars.length == 1)
            chars[0] ^= 56;
        return chars;
    }

    private static String decode(char[] s) {
        int length = s.length;
        char[] chars = s;
        // Each char is XORed in place with a value selected by its index modulo 5, so the values
        // repeat every five chars.
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            char secret;
            switch (i % 5) {
                case 0:
                default:
                    secret = '\001';
                    break;

                case 1:
                    secret = 'z';
                    break;

                case 2:
                    secret = '\f';
                    break;

                case 3:
                    secret = '#';
                    break;

                case 4:
                    secret = '8';
                    break;
            }
            chars[i] = (char) (ch ^ secret);
        }

        return (new String(chars)).intern();
    }
}
