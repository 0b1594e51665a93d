/*
 * Keeps the delete, copy and paste actions of a DomainTriggersPanel enabled only while its table
 * has a selected row. The table and all three actions are read through the panel's static
 * accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnablingListener implements ListSelectionListener {
  private final DomainTriggersPanel owner;

  SelectionEnablingListener(DomainTriggersPanel owner) {
    this.owner = owner;
  }

  public void valueChanged(ListSelectionEvent e) {
    // getSelectedRow returns -1 when no row is selected.
    boolean somethingSelected = DomainTriggersPanel.getTable(owner).getSelectedRow() != -1;
    DomainTriggersPanel.getDeleteAction(owner).setEnabled(somethingSelected);
    DomainTriggersPanel.getCopyAction(owner).setEnabled(somethingSelected);
    DomainTriggersPanel.getPasteAction(owner).setEnabled(somethingSelected);
  }
}
