/*
 * Enables or disables the owning tab's edit, delete and scan actions together, based on whether
 * any table row is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionEnabler
  implements ListSelectionListener
{
  private final DirectoryMonitorTab owner;
  
  RowSelectionEnabler(DirectoryMonitorTab owner)
  {
    this.owner = owner;
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    // getSelectedRow returns -1 when nothing is selected.
    boolean valueIsSelected = DirectoryMonitorTab.getTable(this.owner).getSelectedRow() != -1;
    DirectoryMonitorTab.getEditAction(this.owner).setEnabled(valueIsSelected);
    DirectoryMonitorTab.getDeleteAction(this.owner).setEnabled(valueIsSelected);
    DirectoryMonitorTab.getScanAction(this.owner).setEnabled(valueIsSelected);
  }
}
