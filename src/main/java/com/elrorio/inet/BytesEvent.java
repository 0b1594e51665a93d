/*
 * Event carrying a raw byte payload with a request id and a FileAttributes value; its text form
 * decodes the payload as UTF-8, and handlers receive it as a reply through ReplyEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * File transfer subsystem request to set the attributes of a file: the path and the attributes.
 */
public class BytesEvent extends Message2 {

    /** Encoding of paths in packets. */
    private static final String ENCODING = "UTF-8";

    private final byte[] payload;
    private final FileAttributes origin;

    public BytesEvent(Session session, long id, byte[] payload, FileAttributes origin) {
        super(session, id);
        // Both arguments are required; the payload array is kept as given, not copied, so the
        // caller must not change it afterwards.
        Assert.notNull(payload);
        this.payload = payload;
        Assert.notNull(origin);
        this.origin = origin;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getText() {
        return StringTools.decode(payload, ENCODING);
    }

    public FileAttributes getOrigin() {
        return origin;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return id + " " + payload.length + " " + origin;
    }

    protected void accept(EventHandler handler) {
        ((ReplyEventHandler2)handler).handleReply(this);
    }
}
