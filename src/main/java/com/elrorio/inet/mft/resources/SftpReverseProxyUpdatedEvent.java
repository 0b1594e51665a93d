package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * A remote SFTP server was updated in a domain.
 */
public class SftpReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    /**
     * Takes only an SFTP descriptor, so handlers can tell the server kind by the event's class.
     */
    public SftpReverseProxyUpdatedEvent(EventContext context, SftpResourceDescriptor reverseProxy) {
        super(context, reverseProxy);
    }
}
