/*
 * Keeps the move-up and move-down actions of a DomainPanel3 enabled only while its service table
 * has a selected row.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionStateListener implements ListSelectionListener {

    private final DomainPanel3 panel;

    SelectionStateListener(DomainPanel3 panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow returns -1 when nothing is selected, which disables both actions below.
        boolean selected = DomainPanel3.getServiceTable(panel).getSelectedRow() != -1;
        DomainPanel3.getMoveUpAction(panel).setEnabled(selected);
        DomainPanel3.getMoveDownAction(panel).setEnabled(selected);
    }
}
