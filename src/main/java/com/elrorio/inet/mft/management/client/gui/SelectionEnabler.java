/*
 * Selection listener that enables the panel's edit and remove buttons only while the table has a
 * selected row.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler
  implements ListSelectionListener
{
  SelectionEnabler(ActionPanel panel, JTable table)
  {
    this.actionPanel = panel;
    this.table = table;
  }

  public void valueChanged(ListSelectionEvent e) {
    // JTable reports -1 when no row is selected, which disables both buttons.
    boolean enableButtons = this.table.getSelectedRow() != -1;
    // The buttons are reached through ActionPanel's static accessors, passing the panel.
    ActionPanel.getEditButton(this.actionPanel).setEnabled(enableButtons);
    ActionPanel.getRemoveButton(this.actionPanel).setEnabled(enableButtons);
  }

  private final ActionPanel actionPanel;
  private final JTable table;
}
