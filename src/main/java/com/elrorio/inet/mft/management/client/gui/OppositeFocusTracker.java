/*
 * When a component gains focus, passes the component that lost focus, which AWT may report as
 * null, to the owning TypeSelectDialog's insert action as its target.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OppositeFocusTracker extends FocusAdapter {
  private final TypeSelectDialog owner;

  OppositeFocusTracker(TypeSelectDialog ownerDialog) {
    owner = ownerDialog;
  }

  public void focusGained(FocusEvent evt) {
    Component comp = evt.getOppositeComponent();
    TypeSelectDialog.getInsertAction(owner).setTarget(comp);
  }
}
