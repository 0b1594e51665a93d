/*
 * Settings tree item with one tab that edits a string list. getStrings returns the items the inner
 * list panel holds at the moment it is called.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.util.event.EventContext;

/**
 * Tree item of the configuration tree that edits a list of strings.
 */
final class StringListPanel extends AbstractSettingsPanel {

    private final StringListPanel2 listPanel;

    public StringListPanel(EventContext context, String[] strings) {
        super(context);
        listPanel = new StringListPanel2(this.context, strings);
        tabs.addTab(listPanel.toString(), listPanel);
    }

    /**
     * Reflects the user's edits, not the array given to the constructor.
     */
    public String[] getStrings() {
        return listPanel.getItems();
    }

    public String getTitle() {
        return listPanel.toString();
    }

    public String toString() {
        return listPanel.toString();
    }
}
