package com.elrorio.inet.chunked;

import java.util.EventObject;

/**
 * Tells how many bytes of a request or response to a URL have been
 * transferred, and in which direction.
 */
public class ProgressEvent extends EventObject {
    private String url;
    private long bytes;
    private int direction;

    /**
     * Bytes is a long, so counts past the int range fit. Direction is an int whose meaning is set
     * by the code that raises the event.
     */
    public ProgressEvent(Object source, String url, long bytes, int direction) {
        super(source);
        this.url = url;
        this.bytes = bytes;
        this.direction = direction;
    }

    public String getUrl() {
        return url;
    }

    public long getBytes() {
        return bytes;
    }

    public int getDirection() {
        return direction;
    }
}
