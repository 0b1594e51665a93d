/*
 * Settings tree item that wraps a ServerAliasSource in one tab. The caller supplies the icon,
 * title and description shown in the tree, plus the starting configuration and the state of the
 * optional choice. The getters and isCorrect read back from the inner panel, so they return what
 * the user has edited.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;

/**
 * Tree item of the configuration tree that edits the client's connection to the manager server.
 */
final class ManagerServicePanel extends AbstractSettingsPanel implements Verifiable, TreeItem {

    private final Icon icon;
    private final String title;
    private final String description;
    private final ServerAliasSource managerPanel;

    public ManagerServicePanel(EventContext context, Icon icon, String title, String description,
                               boolean showOptional, ManagerConfiguration configuration, boolean optionalSelected) {
        super(context);
        this.icon = icon;
        this.title = title;
        this.description = description;
        managerPanel = new ServerAliasSource(this.context, showOptional);
        // The tab takes the same title that getText and toString return.
        tabs.addTab(title, managerPanel);
        // The caller's configuration and optional flag are loaded only after the inner panel
        // exists, in this order.
        managerPanel.setConfiguration(configuration);
        managerPanel.setOptionalSelected(optionalSelected);
    }

    public ManagerConfiguration getConfiguration() {
        return managerPanel.getConfiguration();
    }

    public boolean isOptionalSelected() {
        return managerPanel.isOptionalSelected();
    }

    public boolean isCorrect() {
        return managerPanel.isCorrect();
    }

    /**
     * Returns the title through toString, so the tree text and the string form always agree.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return title;
    }
}
