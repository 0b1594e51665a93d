/*
 * Edits the service descriptor in the selected table row, which must be backed by a
 * ServiceTableModel. It shows a ServiceDialog and, unless the user cancels, writes the edited
 * descriptor back into the same row. If the edited descriptor matches a different entry already in
 * the model, a notification is shown. The dialog is reopened only while the count read from
 * ServiceDescriptorEvent.instanceCount is zero.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditServiceAction extends ContextAction {

    /**
     * Like the other resource keys, this is produced once at class load by prepareChars and then
     * decode.
     */
    private static final String errorTitleKey = decode(prepareChars(""));
    private static final String notificationTitleKey = decode(prepareChars(""));
    private final JTable table;

    private static final String descriptionKey;
    private static final String nameKey;

    static {
        descriptionKey = decode(prepareChars(""));
        nameKey = decode(prepareChars(""));
    }

    public EditServiceAction(EventContext context, final JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Read once at the start of the action; the do-while condition below compares it with zero
        // on each pass.
        int count = ServiceDescriptorEvent.instanceCount;

        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The selected row is passed straight to the model with no view-to-model mapping, and the
        // cast requires a ServiceTableModel.
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptor descriptor = model.getDescriptor(selectedRow);
        ServiceDialog dialog = new ServiceDialog(context, descriptor);
        ServiceDescriptor newDescriptor;
        // Reopen the dialog while the edited descriptor collides with another one in the table
        do {
            // A cancel on any pass leaves the row unchanged.
            if (runDialog(dialog))
                return;

            newDescriptor = dialog.getDescriptor();
            // An unchanged descriptor always passes, even though the model already contains it.
            // Only a different descriptor that equals an existing entry stops the loop from
            // breaking here.
            if (descriptor.equals(newDescriptor) || !model.containsDescriptor(newDescriptor))
                break;

            showNotification(newDescriptor);
        } while (count == 0);
        // Reached after a break, or after the loop ends with count nonzero; in both cases the row
        // at selectedRow is overwritten.
        model.setDescriptor(selectedRow, newDescriptor);
    }

    /**
     * Shows the dialog, disposes it, then returns its cancel flag.
     */
    private boolean runDialog(ServiceDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void showNotification(ServiceDescriptor descriptor) {
        new Notification(context, errorTitleKey, notificationTitleKey).show(descriptor);
    }

    /**
     * Only an input of exactly one character is changed: it is XORed with '^' before decode runs.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '^');
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with 'E', 'b', '{', 'P' or '^', chosen by index mod 5; for
        // example, index 6 gives 6 % 5 = 1, which uses 'b'. The result is interned.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 'E');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'b');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '{');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 'P');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '^');
                    break;
            }
        }
        return new String(chars).intern();
    }

}
