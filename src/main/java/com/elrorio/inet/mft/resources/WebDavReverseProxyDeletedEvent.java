package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * A remote WebDAV server was deleted in a domain.
 */
public class WebDavReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    /**
     * Takes only a WebDAV descriptor, so handlers can tell the server kind by the event's class.
     */
    public WebDavReverseProxyDeletedEvent(EventContext context, WebDavResourceDescriptor reverseProxy) {
        super(context, reverseProxy);
    }
}
