/*
 * Event handler for TextEvent service queries; DomainPanel3 implements it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler6
    extends EventHandler
{

    public abstract void handleServiceEvent(TextEvent event);
}
