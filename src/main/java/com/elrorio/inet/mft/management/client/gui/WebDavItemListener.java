/*
 * Refreshes a WebDavConfigurationPanel's languages whenever an item becomes selected; deselection
 * events are ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class WebDavItemListener
    implements ItemListener
{

    public WebDavItemListener(WebDavConfigurationPanel panel)
    {
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event)
    {
        // The value 1 is ItemEvent.SELECTED, so only a newly selected item triggers the refresh.
        if(event.getStateChange() == 1)
            WebDavConfigurationPanel.refreshLanguages(panel);
    }

    private final WebDavConfigurationPanel panel;
}
