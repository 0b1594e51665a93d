package com.elrorio.inet.client;

import java.util.EventObject;

/**
 * Tells how much of a message was retrieved from the mail server.
 */
public class ProgressEvent extends EventObject {

    private int index;
    private long current;
    private long total;

    /**
     * Current and total are longs, so sizes past the int range fit. Nothing here checks that
     * current stays at or below total.
     */
    public ProgressEvent(Object source, int index, long current, long total) {
        super(source);
        this.index = index;
        this.current = current;
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }
}
