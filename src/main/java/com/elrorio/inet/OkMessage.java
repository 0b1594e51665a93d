package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * Secure shell packet that tells the client its authentication succeeded.
 */
public class OkMessage extends AbstractMessage {

    public static final int TYPE_CODE = 52;

    /**
     * The packet has no body, so nothing is read; the stream is only checked for null.
     */
    public static OkMessage readFrom(InputStream in) {
        Assert.notNull(in);
        return new OkMessage();
    }

    public OkMessage() {
        super(TYPE_CODE);
    }

    public String toString() {
        return "USERAUTH_SUCCESS";
    }
}
