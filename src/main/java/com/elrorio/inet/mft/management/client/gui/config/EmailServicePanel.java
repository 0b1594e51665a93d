/*
 * Settings tree item with two tabs: the e-mail service configuration and the mail properties, each
 * built from the object passed in. The getters read the current values back from those two
 * sub-panels. Only the e-mail tab's input check decides isCorrect, and that tab's text serves as
 * both title and string form.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Verifiable;

import java.util.Properties;

/**
 * Tree item of the configuration tree that edits the e-mail service and the mail properties.
 */
final class EmailServicePanel extends AbstractSettingsPanel implements Verifiable {

    private final EmailServiceConfigPanel emailPanel;
    private final PropertiesPanel propertiesPanel;

    public EmailServicePanel(EventContext context, EmailServiceConfiguration configuration, Properties properties) throws Throwable {
        super(context);
        // Uses the inherited context field, set by the super call just before.
        emailPanel = new EmailServiceConfigPanel(this.context, configuration);
        propertiesPanel = new PropertiesPanel(this.context, properties);
        tabs.addTab(emailPanel.toString(), emailPanel);
        tabs.addTab(propertiesPanel.toString(), propertiesPanel);
    }

    public EmailServiceConfiguration getConfiguration() {
        return emailPanel.getConfiguration();
    }

    public Properties getProperties() {
        return propertiesPanel.getProperties();
    }

    /**
     * Only the e-mail tab is checked; the properties tab never makes the panel invalid.
     */
    public boolean isCorrect() {
        return emailPanel.checkInput();
    }

    public String getTitle() {
        return emailPanel.toString();
    }

    public String toString() {
        return emailPanel.toString();
    }
}
