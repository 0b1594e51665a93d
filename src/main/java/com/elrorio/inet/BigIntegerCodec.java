package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Reads and writes a multiple precision integer: its two's complement bytes, most significant first,
 * as a length-prefixed string.
 */
public final class BigIntegerCodec {

    private BigIntegerCodec() {
    }

    public static BigInteger read(InputStream in) throws IOException {
        byte[] bytes = ByteBlock.readBytes(in);
        // An empty string reads as zero, and zero is written empty rather than as the single zero
        // byte toByteArray gives.
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }

    public static void write(BigInteger value, OutputStream out) throws IOException {
        ByteBlock.writeBytes(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
