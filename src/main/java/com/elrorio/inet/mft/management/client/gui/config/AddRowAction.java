/*
 * Swing action that asks for one string in a dialog and adds it to the StringListTableModel behind
 * the given table, then selects the new row. The dialog is shown again after each duplicate entry,
 * with a warning, until the user gives a new value or cancels. The model and the table's row
 * selection are the only state it changes.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Adds an entry to the string list shown in a table; an entry already in the list is refused.
 */
final class AddRowAction extends ContextAction {

    private static final String actionName = "Add...";
    private static final String mnemonic = "A";
    private static final String dialogTitle = "Add entry";
    private static final String duplicateTitle = "Add entry";
    private static final String duplicateMessage = "The list already holds \"{0}\".";

    private final JTable table;

    public AddRowAction(EventContext context, JTable table) {
        super(context, actionName, mnemonic);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // The cast requires that the table was built on a StringListTableModel; any other model
        // throws ClassCastException here.
        StringListTableModel model = (StringListTableModel) table.getModel();
        InputPanel panel = new InputPanel(context, "");
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);
        // The same dialog and input panel are reused on each pass. A false from confirm, as on
        // cancel, ends the loop with the model unchanged.
        while (dialog.confirm()) {
            String value = panel.getValue();
            if (!model.containsItem(value)) {
                model.addItem(value);
                // Selects the last row, so with four rows after the add, row index 3 is selected.
                int row = model.getRowCount() - 1;
                table.getSelectionModel().setSelectionInterval(row, row);
                return;
            }
            // The rejected value fills the {0} placeholder of the warning; the loop then reopens
            // the dialog.
            new Notification(context, duplicateTitle, duplicateMessage, Notification.WARNING).show(value);
        }
    }
}
