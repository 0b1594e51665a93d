/*
 * Item listener that calls AccountTemplateEditor.autoFillRestrictDirOf on its owner only when an
 * item becomes selected; deselection events are ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectedStateListener implements ItemListener {
    private final AccountTemplateEditor owner;
    
    SelectedStateListener(AccountTemplateEditor owner) {
        this.owner = owner;
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            AccountTemplateEditor.autoFillRestrictDirOf(owner);
        }
    }
}
