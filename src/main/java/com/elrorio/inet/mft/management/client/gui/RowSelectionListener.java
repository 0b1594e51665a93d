/*
 * Enables the edit, copy and delete actions of a ReportsPanel2 while its table has a selected row,
 * and disables all three when the selection becomes empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener
implements ListSelectionListener {

    private final ReportsPanel2 panel;

    RowSelectionListener(final ReportsPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(final ListSelectionEvent evt) {
        // getSelectedRow returns -1 when no row is selected.
        final boolean value = ReportsPanel2.getTable(this.panel).getSelectedRow() != -1;
        ReportsPanel2.getEditAction(this.panel).setEnabled(value);
        ReportsPanel2.getCopyAction(this.panel).setEnabled(value);
        ReportsPanel2.getDeleteAction(this.panel).setEnabled(value);
    }
}
