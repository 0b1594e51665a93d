/*
 * Enables the owner's edit and remove actions exactly while its table has a selected row, reaching
 * the table and actions through DirectoryMonitorPanel2's static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener2 implements ListSelectionListener
{
  private final DirectoryMonitorPanel2 owner;
  
  RowSelectionListener2( DirectoryMonitorPanel2 owner )
  {
    this.owner = owner;
  }

  public void valueChanged( ListSelectionEvent event )
  {
    // getSelectedRow returns -1 when no row is selected.
    boolean rowSelected = DirectoryMonitorPanel2.getTable( this.owner ).getSelectedRow() != -1;
    DirectoryMonitorPanel2.getEditAction( this.owner ).setEnabled( rowSelected );
    DirectoryMonitorPanel2.getRemoveAction( this.owner ).setEnabled( rowSelected );
  }
}
