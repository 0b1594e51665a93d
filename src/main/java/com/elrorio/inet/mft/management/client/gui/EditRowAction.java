/*
 * Edits the action context in the selected table row through an ActionContextDialog. The dialog is
 * configured by the target class and property list given to setTarget. If the dialog is not
 * canceled, the edited context is written back into the same row of the model.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Edits a table row action.
 */
final class EditRowAction extends ContextAction {
    private static final String nameText = decode(prepareChars(""));
    private static final String descriptionText = decode(prepareChars(""));

    private final JTable table;
    /**
     * Set by setTarget, not by the constructor. Until setTarget is called, both stay null and are
     * passed to the dialog as such.
     */
    private ObjectProperty[] properties;
    private Class targetClass;

    /**
     * Create new <code>EditRowAction</code>.
     */
    public EditRowAction(EventContext context, JTable table) {
        super(context, nameText, descriptionText);
        Assert.notNull(table);
        this.table = table;
    }

    /**
     * Sets object properties definition.
     */
    public void setTarget(Class targetClass, ObjectProperty[] properties) {
        Assert.notNull(targetClass);
        this.targetClass = targetClass;
        Assert.notNull(properties);
        this.properties = properties;
    }

    /**
     * Handles an event.
     */
    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table's model must be an ActionContextTableModel. The selected row is passed to it
        // as returned by getSelectedRow.
        ActionContextTableModel model = (ActionContextTableModel) table.getModel();
        ActionContext actionContext = model.getActionContext(row);
        ActionContextDialog dialog = new ActionContextDialog(context, actionContext, targetClass, properties);
        // Canceling leaves the row unchanged; otherwise the dialog's resulting context replaces
        // the one in the row.
        if (runEditDialog(dialog)) {
            return;
        }

        model.setActionContext(row, dialog.getActionContext());
    }

    private boolean runEditDialog(ActionContextDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A one-character input is XORed with a fixed value; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4d);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a constant chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; i++) {
            char by = chars[i];
            int n;

            switch (i % 5) {
                case 0:
                    n = 75;
                    break;
                case 1:
                    n = 114;
                    break;
                case 2:
                    n = 10;
                    break;
                case 3:
                    n = 34;
                    break;
                default:
                    n = 77;
            }

            chars[i] = (char) (by ^ n);
        }

        return (new String(chars)).intern();
    }

}
