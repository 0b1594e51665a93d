/*
 * Context action that deletes the entry selected in a KeyStorePanel once the user confirms it.
 * actionPerformed reads the selection, asks for confirmation using the entry's own description,
 * and only on a positive answer tells the panel to remove that entry. The panel owns both the
 * selection and the removal.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteResourceAction extends ContextAction {

    private static final String actionName = decode(prepareChars(""));
    private static final String actionTooltip = decode(prepareChars(""));
    private static final String confirmTitle = decode(prepareChars(""));
    private static final String confirmMessage = decode(prepareChars(""));

    private final KeyStorePanel resourceList;

    public DeleteResourceAction(EventContext context, KeyStorePanel resourceList) {
        super(context, actionName, actionTooltip);
        Assert.notNull(resourceList);
        this.resourceList = resourceList;
    }

    public void actionPerformed(ActionEvent e) {
        Describable selectedEntry = resourceList.getSelectedEntry();
        // With no selection there is nothing to delete, so the action ends without showing a
        // dialog.
        if (selectedEntry == null) {
            return;
        }
        if (confirmDelete(selectedEntry.describe())) {
            resourceList.removeEntry(selectedEntry);
        }
    }

    private boolean confirmDelete(String message) {
        // The dialog's title and message come from the fixed constants, while the entry
        // description is passed to show; its boolean answer decides whether the entry is removed.
        return new Confirmation(context, confirmTitle, confirmMessage).show(message);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String orig) {
        // Only a one-character input is altered here; empty or longer input passes through to
        // decode unchanged.
        char[] res = orig.toCharArray();
        if (res.length == 1) {
            res[0] ^= 93;
        }
        return res;
    }

    // Second step: XORs each char with a key repeating every five positions.
    private static String decode(char[] orig) {
        for (int i = 0, origLength = orig.length; i < origLength; i++) {
            orig[i] = (char) (orig[i] ^ (i % 5 == 0 ? 106 : (i % 5 == 1 ? 89 : (i % 5 == 2 ? 46 : (i % 5 == 3 ? 47 : 93)))));
        }
        // decode rewrites the array in place, and interning lets equal constants share one String
        // instance.
        return new String(orig).intern();
    }
}
