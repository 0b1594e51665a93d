/*
 * Forwards every tree selection change, with its event, to the static TreePanel.selectionChanged
 * helper for the owning panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener {
    private final TreePanel owner;

    TreeSelectionHandler(TreePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent event) {
        TreePanel.selectionChanged(owner, event);
    }
}
