/*
 * Session event holding the bytes of one read reply and its request id; the array passed in is
 * stored as is, not copied.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * File transfer subsystem reply carrying data read from a file.
 */
public class HexDataEvent extends Message2 {

    private final byte[] data;

    public HexDataEvent(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return getClass().getName();
    }

    /**
     * Prints the id and the byte count, not the data itself: id 7 with 512 bytes gives "7 512".
     */
    public String getParametersString() {
        return id + " " + data.length;
    }

    protected void accept(EventHandler handler) {
        ((FrameListener)handler).onFrame(this);
    }
}
