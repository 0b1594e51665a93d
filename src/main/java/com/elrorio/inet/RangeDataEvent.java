package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Extended data packet of a channel: the recipient channel, the data type code and the data.
 */
public final class RangeDataEvent extends Message3 {

    private final long offset;
    private final long length;
    private final byte[] data;

    /**
     * @param session the session
     * @param offset the recipient channel
     * @param length the data type code
     * @param data the data
     */
    public RangeDataEvent(Session session, long offset, long length, byte[] data) {
        super(session);
        this.offset = offset;
        this.length = length;
        Assert.notNull(data);
        // The array is kept, not copied, so later changes by the caller show through getData.
        this.data = data;
    }

    /**
     * Returns the recipient channel.
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Returns the data type code.
     */
    public long getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        // The hex dump covers only limitLength(data.length) bytes. The values before it are the
        // id, the channel and the type code.
        return id + " " + offset + " " + length + " " + new HexFormat().format(data, 0, limitLength(data.length));
    }

    /**
     * The handler must be a RangeDataHandler; any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((RangeDataHandler)handler).onRangeData(this);
    }
}
