package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Base of global request packets: the request name and whether the sender wants a reply.
 */
public abstract class AbstractBytesEvent extends Message3 {

    /** Encoding of request names: the secure shell protocol names them in US-ASCII. */
    private static final String NAME_ENCODING = "US-ASCII";

    private final byte[] payload;
    private final boolean flag;

    protected AbstractBytesEvent(Session session, byte[] payload, boolean flag) {
        super(session);
        Assert.notNull(payload);
        // The array is not copied, so later changes to it show in this event.
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Returns the request name as sent.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Returns the request name.
     */
    public String getText() {
        // Decoded again on each call.
        return StringTools.decode(payload, NAME_ENCODING);
    }

    /**
     * Returns whether the sender wants a reply.
     */
    public boolean isFlag() {
        return flag;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        // Log text made of the id, the name and the reply flag, separated by spaces.
        return id + " " + getText() + " " + flag;
    }
}
