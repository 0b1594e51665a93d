/*
 * Calls the owning AccountTemplateDialogPanel's autoFillRestrictDir when an item becomes selected;
 * deselection events are ignored, so clearing a choice never triggers the autofill.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionStateListener2 implements ItemListener {
  private final AccountTemplateDialogPanel owner;

  SelectionStateListener2(AccountTemplateDialogPanel ownerPanel) {
    owner = ownerPanel;
  }

  public void itemStateChanged(ItemEvent evt) {
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      AccountTemplateDialogPanel.autoFillRestrictDir(owner);
    }
  }
}
