package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * A remote FTP server was deleted in a domain.
 */
public class FtpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    /**
     * Takes only an FTP descriptor, so handlers can tell the server kind by the event's class.
     */
    public FtpReverseProxyDeletedEvent(EventContext context, FtpResourceDescriptor reverseProxy) {
        super(context, reverseProxy);
    }
}
