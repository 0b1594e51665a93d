/*
 * Item listener that has the given TaggedPropertiesPanel redisplay its selection when a new
 * profile is chosen.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the properties of the profile selected in a {@link TaggedPropertiesPanel}.
 */
final class ProfileSelectionListener implements ItemListener {

    private final TaggedPropertiesPanel panel;

    public ProfileSelectionListener(TaggedPropertiesPanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        // A selection change also fires a DESELECTED event for the old item; skipping that event
        // refreshes once per change.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            TaggedPropertiesPanel.refreshSelection(panel);
        }
    }
}
