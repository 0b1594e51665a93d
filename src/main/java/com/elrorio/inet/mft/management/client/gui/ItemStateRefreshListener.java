/*
 * Item listener that, on any item state change, gets the operator source from its
 * BinaryOperatorPanel and has ConditionPanel refresh that source's value editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateRefreshListener
implements ItemListener {
    private final BinaryOperatorPanel owner;

    ItemStateRefreshListener(BinaryOperatorPanel binaryOperatorPanel) {
        this.owner = binaryOperatorPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // The event's state is not checked, so a refresh runs for both deselect and select events.
        ConditionPanel.invokeRefreshValueEditor(BinaryOperatorPanel.getOperatorSource(this.owner));
    }
}
