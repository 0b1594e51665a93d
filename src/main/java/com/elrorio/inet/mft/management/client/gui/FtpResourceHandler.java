/*
 * Supplies FTP-specific editing panels and info objects in answer to resource events. Each handler
 * acts only when the event's descriptor is an FtpResourceDescriptor and otherwise leaves the event
 * untouched. The items event differs in that it adds a new panel every time it is handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class FtpResourceHandler extends AbstractEventBinder {

	public FtpResourceHandler(EventContext eventContext) {
		super(eventContext);
	}

	public void handle(ResourceEvent e) {
		ResourceDescriptor descriptor = e.getResourceDescriptor();
		if (descriptor instanceof FtpResourceDescriptor) {
			e.setResponse(new FtpResourcePanel(context, getAliases2(), (FtpResourceDescriptor) descriptor));
		}
	}

	public void handleEvent(ResourceEvent2 e) {
		ResourceDescriptor descriptor = e.getDescriptor();
		if (descriptor instanceof FtpResourceDescriptor) {
			e.setResult(new FtpResourceInfo((FtpResourceDescriptor) descriptor));
		}
	}

	public void onServiceEvent(ItemsEvent e) {
		// Added with no descriptor and the flag set.
		e.addItem(new FtpResourcePanel(context, getAliases2(), true));
	}
}
