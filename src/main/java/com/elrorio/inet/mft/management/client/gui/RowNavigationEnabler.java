/*
 * Updates the owning table panel's actions whenever the row selection changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowNavigationEnabler
  implements ListSelectionListener
{
  private final VirtualFileTablePanel owner;
  
  RowNavigationEnabler(VirtualFileTablePanel owner)
  {
    this.owner = owner;
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    int indexOfSelection = VirtualFileTablePanel.getTable(this.owner).getSelectedRow();
    boolean valueIsSelected = indexOfSelection != -1;
    // Insert needs a selection other than the first row, and delete needs one other than the last.
    // For example, with 5 rows and row 4 selected, delete is disabled while insert, edit and
    // rename are enabled.
    VirtualFileTablePanel.getInsertAction(this.owner).setEnabled((valueIsSelected) && (indexOfSelection > 0));
    VirtualFileTablePanel.getDeleteAction(this.owner).setEnabled(valueIsSelected & indexOfSelection < VirtualFileTablePanel.getTable(this.owner).getRowCount() - 1);
    VirtualFileTablePanel.getEditAction(this.owner).setEnabled(valueIsSelected);
    VirtualFileTablePanel.getRenameAction(this.owner).setEnabled(valueIsSelected);
  }
}
