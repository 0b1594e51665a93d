package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * A remote FTP server was updated in a domain.
 */
public class FtpReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    /**
     * Takes only an FTP descriptor, so handlers can tell the server kind by the event's class.
     */
    public FtpReverseProxyUpdatedEvent(EventContext context, FtpResourceDescriptor reverseProxy) {
        super(context, reverseProxy);
    }
}
