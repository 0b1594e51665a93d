/*
 * Re-evaluates four actions of an IpAccessRulePanel whenever its table selection changes: edit and
 * remove need any selected row, import needs a selected row other than the first, and export needs
 * one other than the last.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ButtonStateListener implements ListSelectionListener {
    private final IpAccessRulePanel table;

    ButtonStateListener(IpAccessRulePanel table) {
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent e) {
        int index = IpAccessRulePanel.getTable(table).getSelectedRow();
        boolean selected = index != -1;
        IpAccessRulePanel.getImportAction(table).setEnabled(selected && index > 0);
        // With three rows, selecting row 0 enables export only and row 2 enables import only.
        IpAccessRulePanel.getExportAction(table).setEnabled(selected & index < IpAccessRulePanel.getTable(table).getRowCount() - 1);
        IpAccessRulePanel.getEditAction(table).setEnabled(selected);
        IpAccessRulePanel.getRemoveAction(table).setEnabled(selected);
    }
}
