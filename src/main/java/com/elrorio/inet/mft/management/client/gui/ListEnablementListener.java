/*
 * Keeps the owner panel's remove actions in step with its right-hand list after every selection
 * change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListEnablementListener implements ListSelectionListener {

    private final AccountSelectionPanel owner;

    ListEnablementListener(AccountSelectionPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Remove is enabled only while some row is selected, because getSelectedIndex returns -1
        // when nothing is selected.
        boolean enable = AccountSelectionPanel.getRightList(owner).getSelectedIndex() >= 0;
        AccountSelectionPanel.getRemoveAction(owner).setEnabled(enable);
        // Uses the model size rather than the selection, so remove-all stays enabled while the
        // list holds entries even with nothing selected.
        AccountSelectionPanel.getRemoveAllAction(owner).setEnabled(AccountSelectionPanel.getRightList(owner).getModel().getSize() > 0);
    }
}
