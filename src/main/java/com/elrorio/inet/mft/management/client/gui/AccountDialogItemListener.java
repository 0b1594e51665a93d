/*
 * Relays item events from a dialog control to the owning AccountEditorDialog by calling its static
 * autoFillRestrictDirOf helper with that dialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AccountDialogItemListener implements ItemListener {
    private final AccountEditorDialog owner;

    AccountDialogItemListener(AccountEditorDialog owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, and only a newly selected item triggers the call.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            AccountEditorDialog.autoFillRestrictDirOf(owner);
        }
    }
}
