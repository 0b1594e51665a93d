/*
 * Enables ReportsPanel's edit and delete actions only while its table has a selected row. A
 * getSelectedRow of -1 disables both.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TwoButtonSelectionListener implements ListSelectionListener {

  private final ReportsPanel owner;

  TwoButtonSelectionListener(ReportsPanel owner) {
    this.owner = owner;
  }

  public void valueChanged(ListSelectionEvent event) {
    boolean selected = ReportsPanel.getTable(owner).getSelectedRow() != -1;
    ReportsPanel.getEditAction(owner).setEnabled(selected);
    ReportsPanel.getDeleteAction(owner).setEnabled(selected);
  }

}
