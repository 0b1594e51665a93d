package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Status reply of the file transfer subsystem: the request id it answers, a status code, a message
 * and the message's language tag.
 */
public class AckMessage extends Message2 {

    private static final String ENCODING = "UTF-8";

    private final int code;
    private final byte[] payload;
    private final byte[] trailer;

    public AckMessage(Session session, long id, int code, byte[] payload, byte[] trailer) {
        super(session, id);
        Assert.notNull(payload);
        Assert.notNull(trailer);
        this.code = code;
        this.payload = payload;
        this.trailer = trailer;
    }

    public AckMessage(Session session, long id, int code, String message, String language) {
        // Both strings are encoded as UTF-8.
        this(session, id, code, StringTools.encode(message, ENCODING), StringTools.encode(language, ENCODING));
    }

    public int getCode() {
        return code;
    }

    /** Returns the message text as sent. */
    public byte[] getPayload() {
        return payload;
    }

    /** Returns the language tag as sent. */
    public byte[] getTrailer() {
        return trailer;
    }

    public String getMessage() {
        return StringTools.decode(payload, ENCODING);
    }

    public String getName() {
        return "STATUS";
    }

    public String getParametersString() {
        // The log text leaves out the language tag.
        return "id=" + id + " code=" + code + " message=" + getMessage();
    }

    protected void accept(EventHandler handler) {
        ((UploadListener) handler).onNotification(this);
    }
}
