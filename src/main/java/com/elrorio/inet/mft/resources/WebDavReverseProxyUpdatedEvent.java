package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * A remote WebDAV server was updated in a domain.
 */
public class WebDavReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    /**
     * Takes only a WebDAV descriptor, so handlers can tell the server kind by the event's class.
     */
    public WebDavReverseProxyUpdatedEvent(EventContext context, WebDavResourceDescriptor reverseProxy) {
        super(context, reverseProxy);
    }
}
