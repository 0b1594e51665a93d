/*
 * Lets the user replace the file descriptor in the selected table row. It reads the row's current
 * descriptor, opens a FileSelectionDialog that offers the given resource descriptors, and writes
 * the chosen file back into the model unless the dialog was canceled. The table and the descriptor
 * array are fixed at construction and must not be null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class EditResourceAction extends ContextAction {

    private static final String name = decode(prepareChars(""));
    private static final String description = decode(prepareChars(""));

    private final JTable table;
    private final ResourceDescriptor[] descriptors;

    public EditResourceAction(EventContext context, JTable table, ResourceDescriptor[] all) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(all);
        this.descriptors = all;
    }

    public void actionPerformed(ActionEvent e) {

        int row = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (-1 == row) return;

        // The table's model must be a VirtualFileTableModel, otherwise this cast throws
        // ClassCastException.
        VirtualFileTableModel model = (VirtualFileTableModel) table.getModel();
        VirtualFileDescriptor descriptor = model.getDescriptor(row);

        FileSelectionDialog dialog = new FileSelectionDialog(context, descriptor, descriptors);
        if (showDialog(dialog)) return;

        model.setDescriptor(row, dialog.getSelectedFile());
    }

    private boolean showDialog(FileSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // Returns true when the user canceled, which makes actionPerformed leave the row
        // unchanged; the flag is read after dispose.
        return dialog.isCanceled();
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char aChar = chars[i];
            int key;
            switch (i%5) {
                case 0: key = '9'; break;

                case 1: key = 'q'; break;

                case 2: key = '\u007f'; break;

                case 3: key = '{'; break;

                default: key = ' ';
            }
            aChar = (char) (aChar ^ key);
            chars[i] = aChar;
        }

        return new String(chars).intern();
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ ' ');
        }

        return chars;
    }
}
