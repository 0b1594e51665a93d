/*
 * Carries one big integer, e, after the message type code 30. readFrom reads only e, so it expects
 * the type code to be already consumed; writeTo writes the type through the parent and then e.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Secure shell packet with which the client starts a Diffie-Hellman key exchange: its public value e.
 */
public class DhInitMessage extends AbstractMessage {

    public static final int TYPE_CODE = 30;

    private final BigInteger e;

    public static DhInitMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new DhInitMessage(BigIntegerCodec.read(in));
    }

    public DhInitMessage(BigInteger e) {
        super(TYPE_CODE);
        Assert.notNull(e);
        this.e = e;
    }

    public BigInteger getE() {
        return e;
    }

    /**
     * The order must match readFrom: the parent's output first, then e in BigIntegerCodec's
     * encoding.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BigIntegerCodec.write(e, out);
    }

    public String toString() {
        return "KEXDH_INIT";
    }
}
