/*
 * Settings tree item with a single tab that edits a FailoverServiceConfiguration.
 * getConfiguration, the input check and the title are all passed through to the inner
 * FailoverServiceConfigPanel.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Verifiable;

/**
 * Tree item of the configuration tree that edits the failover service.
 */
final class FailoverServicePanel extends AbstractSettingsPanel implements Verifiable {

    private final FailoverServiceConfigPanel failoverPanel;

    public FailoverServicePanel(EventContext context, FailoverServiceConfiguration configuration) {
        super(context);
        failoverPanel = new FailoverServiceConfigPanel(this.context, configuration);
        tabs.addTab(failoverPanel.toString(), failoverPanel);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return failoverPanel.getConfiguration();
    }

    /**
     * Valid exactly when the inner panel's checkInput accepts the entered values.
     */
    public boolean isCorrect() {
        return failoverPanel.checkInput();
    }

    public String getTitle() {
        return failoverPanel.toString();
    }

    public String toString() {
        return failoverPanel.toString();
    }
}
