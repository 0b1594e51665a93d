/*
 * Enables or disables four actions of a DomainRulesPanel, based on which table row is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplateSelectionListener2 implements ListSelectionListener {

  private final DomainRulesPanel owner;

  TemplateSelectionListener2(DomainRulesPanel owner) {
    this.owner = owner;
  }

  public void valueChanged(ListSelectionEvent event) {
    // A view row index; -1 means nothing is selected.
    int selectedRow = DomainRulesPanel.getTable(owner).getSelectedRow();
    boolean hasSelection = selectedRow != -1;
    // Enabled only when a row other than the first is selected. With five rows and row 0 selected,
    // this is false.
    DomainRulesPanel.getEnableRuleAction(owner).setEnabled(hasSelection && selectedRow > 0);
    // Enabled only when a row other than the last is selected. With five rows, row 4 fails because
    // 4 < 4 is false, while row 0 passes because 0 < 4.
    DomainRulesPanel.getDisableRuleAction(owner).setEnabled(hasSelection & selectedRow < DomainRulesPanel.getTable(owner).getRowCount() - 1);
    // Needs only a selection, whatever its position.
    DomainRulesPanel.getMoveDownAction(owner).setEnabled(hasSelection);
    DomainRulesPanel.getRemoveRuleAction(owner).setEnabled(hasSelection);
  }
}
