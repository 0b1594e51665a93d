/*
 * Reads the big-endian bytes 80 00 00 01 through both UnsignedInt readers. Both must give
 * 2147483649, which as a signed int would be -2147483647.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class UnsignedIntTest {

    private static final byte[] HIGH_BIT_SET = {(byte) 0x80, 0, 0, 1};

    @Test
    public void readFourBytesKeepsAHighFirstByteUnsigned() throws Exception {
        assertEquals(0x80000001L, UnsignedInt.readFourBytes(new ByteArrayInputStream(HIGH_BIT_SET)));
    }

    @Test
    public void readValueAcceptsAValueAboveTheSignedMaximum() throws Exception {
        assertEquals(0x80000001L, UnsignedInt.readValue(new ByteArrayInputStream(HIGH_BIT_SET)).longValue());
    }
}
