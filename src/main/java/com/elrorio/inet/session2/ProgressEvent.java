package com.elrorio.inet.session2;

import java.util.EventObject;

/**
 * Tells how many bytes of a message have been retrieved.
 */
public class ProgressEvent extends EventObject {

    private int number;
    private long transferred;
    private long total;

    /**
     * Values are not checked: total may be zero, so a percentage needs a guard; 512 of 2048 gives
     * 25.
     */
    public ProgressEvent(Object source, int number, long transferred, long total) {
        super(source);
        this.number = number;
        this.transferred = transferred;
        this.total = total;
    }

    /**
     * @return the number of the message being retrieved
     */
    public int getNumber() {
        return number;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }
}
