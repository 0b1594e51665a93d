/*
 * Answers three kinds of request for WebDAV resources through AbstractEventBinder. A ResourceEvent
 * gets a WebDavResourcePanel for its descriptor, and a ResourceEvent2 gets a
 * WebDavDescriptorAdapter. An ItemsEvent gets a new panel added to its items. The first two act
 * only when the descriptor is a WebDavResourceDescriptor and otherwise leave the event as it was.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavEventHandler
    extends AbstractEventBinder
{

    public WebDavEventHandler(EventContext eventContext)
    {
        super(eventContext);
    }

    public void handle(ResourceEvent resourceEvent)
    {
        ResourceDescriptor descriptor = resourceEvent.getResourceDescriptor();
        if(descriptor instanceof WebDavResourceDescriptor)
        {
            // context is the event context inherited from AbstractEventBinder.
            WebDavResourcePanel panel = new WebDavResourcePanel(context, (WebDavResourceDescriptor)descriptor);
            resourceEvent.setResponse(panel);
        }
    }

    public void handleEvent(ResourceEvent2 resourceEvent)
    {
        ResourceDescriptor descriptor = resourceEvent.getDescriptor();
        if(descriptor instanceof WebDavResourceDescriptor)
        {
            WebDavDescriptorAdapter adapter = new WebDavDescriptorAdapter((WebDavResourceDescriptor)descriptor);
            resourceEvent.setResult(adapter);
        }
    }

    public void onServiceEvent(ItemsEvent event)
    {
        // Unlike the other two handlers, this one adds a panel on every ItemsEvent, built without
        // a descriptor.
        event.addItem(new WebDavResourcePanel(context, true));
    }
}
