package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * A remote SFTP server was deleted in a domain.
 */
public class SftpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    /**
     * Takes only an SFTP descriptor, so handlers can tell the server kind by the event's class.
     */
    public SftpReverseProxyDeletedEvent(EventContext context, SftpResourceDescriptor reverseProxy) {
        super(context, reverseProxy);
    }
}
