/*
 * Refreshes the language selection of an HttpConfigurationPanel whenever an item becomes selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class StateChangeListener implements ItemListener {

  private final HttpConfigurationPanel panel;

  public StateChangeListener(HttpConfigurationPanel panel) {
    Assert.notNull(panel);
    this.panel = panel;
  }

  public void itemStateChanged(ItemEvent e) {
    // Deselection events are ignored, so only a newly selected item triggers a refresh.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      HttpConfigurationPanel.refreshLanguageSelection(panel);
    }
  }

}
