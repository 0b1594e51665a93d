package com.elrorio.inet.listing;

import java.util.EventObject;

/**
 * Fired when the transfer of a file from one server to another has failed.
 */
public class TransferErrorEvent extends EventObject {

    private Object destination;
    private String filename;
    private Exception error;

    /**
     * Like the other transfer events, this is a plain EventObject. TransferListener.transferError
     * receives it, with the failure kept as given.
     */
    public TransferErrorEvent(Object source, Object destination, String filename, Exception error) {
        super(source);
        this.destination = destination;
        this.filename = filename;
        this.error = error;
    }

    public Object getDestination() {
        return destination;
    }

    public String getFilename() {
        return filename;
    }

    public Exception getError() {
        return error;
    }
}
