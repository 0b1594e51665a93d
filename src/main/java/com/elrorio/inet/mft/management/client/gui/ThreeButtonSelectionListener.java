/*
 * Keeps AccountTemplatesPanel's edit, delete and move actions enabled only while its table has a
 * selected row. Each selection change recomputes that state through the panel's static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ThreeButtonSelectionListener
    implements ListSelectionListener {

    private final AccountTemplatesPanel owner;

    ThreeButtonSelectionListener(AccountTemplatesPanel owner) {this.owner = owner;}

    public void valueChanged(ListSelectionEvent event) {
        // getSelectedRow returns -1 when no row is selected, which disables all three actions.
        boolean selected = (AccountTemplatesPanel.getTable(owner).getSelectedRow()) != -1;
        AccountTemplatesPanel.getEditAction(owner).setEnabled(selected);
        AccountTemplatesPanel.getDeleteAction(owner).setEnabled(selected);
        AccountTemplatesPanel.getMoveAction(owner).setEnabled(selected);
    }
}
