/*
 * Removes the selected row of a table backed by a VirtualFileTableModel, after the user confirms.
 * When keepLastRow is false, the only remaining row is never removed and an information notice is
 * shown instead. All of its texts are made once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class RemoveRowAction extends ContextAction {

    private static final String name;
    /**
     * description is initialised in its declaration, while the other five texts are set in the
     * static block.
     */
    private static final String description = decode(prepareChars(""));
    private static final String confirmTitle;
    private static final String confirmMessage;
    private static final String infoTitle;
    private static final String infoMessage;

    private final JTable table;
    private final boolean keepLastRow;

    static {
        name = decode(prepareChars(""));
        infoMessage = decode(prepareChars(""));
        infoTitle = decode(prepareChars(""));
        confirmMessage = decode(prepareChars(""));
        confirmTitle = decode(prepareChars(""));
    }

    public RemoveRowAction(EventContext context, JTable table, boolean keepLastRow) {
        super(context, name, description);

        Assert.notNull(table);
        this.table = table;

        this.keepLastRow = keepLastRow;
    }

    public void actionPerformed(ActionEvent e) {
        int viewRow = table.getSelectedRow();
        // Without a selection the action does nothing.
        if (viewRow == -1) return;

        VirtualFileTableModel model = (VirtualFileTableModel)table.getModel();

        // With one row left and keepLastRow false, the warning is shown and nothing is removed.
        // With keepLastRow true, that last row can still be removed after confirmation.
        if (model.getRowCount() == 1 && !keepLastRow) {
            showLastRowWarning();
            return;
        }

        VirtualFileDescriptor descriptor = model.getDescriptor(viewRow);
        // The row is removed only when the confirmation, shown with the descriptor's path as its
        // argument, returns true.
        if (confirmRemove(descriptor))
            model.removeRow(viewRow);
    }

    private void showLastRowWarning() {
        new Notification(context, infoTitle, infoMessage).show();
    }

    private boolean confirmRemove(VirtualFileDescriptor descriptor) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(descriptor.getPath());
    }
    // decodes the obfuscated string constants
    private static char[] prepareChars(String string) {
        // Only a one-character literal has its char XORed with 7 first; other lengths are returned
        // as they are.
        char[] charOriginal = string.toCharArray();
        if (charOriginal.length == 1) charOriginal[0] = (char)(7 ^ charOriginal[0]);
        return charOriginal;
    }

    private static String decode(char[] charEncoded) {
        // Each char is XORed in place with the key for its position modulo 5, and the resulting
        // String is interned.
        int x = 0;
        int length = charEncoded.length;
        for (int index = 0; index < length; index++) {
            int i = index % 5;
            switch (i) {
            case 0: x = 52; break;
            case 1: x = 113; break;
            case 2: x = 125; break;
            case 3: x = 110; break;
            default: x = 7; break;
            }
            charEncoded[index] = (char)(charEncoded[index] ^ x);
        }
        return (new String(charEncoded)).intern();
    }
}
