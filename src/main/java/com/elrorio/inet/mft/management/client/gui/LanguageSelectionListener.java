/*
 * Item listener that, on any combo state change, calls ConditionPanel.invokeUpdateEditors with the
 * variables of its owning PropertyComboPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LanguageSelectionListener implements ItemListener {

    private final PropertyComboPanel owner;

    LanguageSelectionListener(PropertyComboPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        ConditionPanel.invokeUpdateEditors(PropertyComboPanel.getVariables(owner));
    }
}
