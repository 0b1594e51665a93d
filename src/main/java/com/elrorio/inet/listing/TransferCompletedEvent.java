package com.elrorio.inet.listing;

import java.util.EventObject;

/**
 * Fired when the transfer of a file from one server to another has completed.
 */
public class TransferCompletedEvent extends EventObject {

    private Object destination;
    private String filename;

    /**
     * Not an FtpEvent, so it has no dispatch. TransferListener.transferCompleted receives it
     * instead.
     */
    public TransferCompletedEvent(Object source, Object destination, String filename) {
        super(source);
        this.destination = destination;
        this.filename = filename;
    }

    public Object getDestination() {
        return destination;
    }

    public String getFilename() {
        return filename;
    }
}
