/*
 * A context action that deletes the selected row of an action-context table once the user
 * confirms. actionPerformed reads the selected row and shows a confirmation with a label derived
 * from that row's action class name. It removes the row from the ActionContextTableModel only on
 * approval. All action and dialog texts are static strings decoded when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteActionContextAction extends ContextAction {

    private static final String actionName;
    private static final String actionDescription;
    private static final String confirmTitle;
    private static final String confirmMessage;
    /**
     * Its model must be an ActionContextTableModel, because actionPerformed casts it without a
     * check.
     */
    private final JTable table;

    static {
        // Runs before the labels initializer below, since static initializers execute in textual
        // order.
        confirmMessage = decode(prepareChars(""));
        confirmTitle = decode(prepareChars(""));
        actionDescription = decode(prepareChars(""));
        actionName = decode(prepareChars(""));
    }

    /**
     * Two search-and-replace pairs for getActionLabel: elements 0 and 3 are patterns, and elements
     * 1 and 2 are their replacements.
     */
    private static final String[] labels = new String[] {
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars(""))
    };

    public DeleteActionContextAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // -1 means nothing is selected, and the action then does nothing.
        if (row == -1) {
            return;
        }
        ActionContextTableModel model = (ActionContextTableModel) table.getModel();
        // The row is removed only when Confirmation.show returns true.
        if (confirmDelete(model.getActionContext(row))) {
            model.removeRow(row);
        }
    }

    private boolean confirmDelete(ActionContext actionContext) {
        return new Confirmation(context, confirmTitle,
            confirmMessage).show(getActionLabel(actionContext));
    }

    private String getActionLabel(ActionContext actionContext) {
        String className = actionContext.getActionClass().getName();
        // Strips the package: for "a.b.MoveAction" lastIndexOf('.') is 3, so substring(4) gives
        // "MoveAction"; with no dot it returns -1 and the whole name is kept.
        className = className.substring(className.lastIndexOf('.') + 1);
        // replaceAll treats labels[0] and labels[3] as regular expressions, so any metacharacters
        // in them take effect.
        return className.replaceAll(labels[0], labels[1]).replaceAll(labels[3], labels[2]);
    }

    // Undoes the XOR obfuscation of the string constants
    private static String decode(char[] chars) {
        // Same five-key cycle by index modulo 5 as the sibling classes, with this class's own
        // keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x4e;
                    break;
                case 1:
                    key = 0x76;
                    break;
                case 2:
                    key = 0x16;
                    break;
                case 3:
                    key = 0x6f;
                    break;
                default:
                    key = 0x46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
            return chars;
        }
        return chars;
    }
}
