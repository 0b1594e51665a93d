/*
 * Checks that ZStream2.inflateSync skips leading input up to the deflate flush marker and leaves
 * nextInIndex just past it. Checks that inflate then decodes the raw deflate data that follows.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import java.util.zip.Deflater;

import org.junit.Test;

public class InflaterCoreTest {

    @Test
    public void syncSkipsToTheFlushMarkerAndInflatesWhatFollows() throws Exception {
        byte[] text = "after the marker".getBytes("US-ASCII");
        // nowrap true makes raw deflate with no zlib header, as in data picked up mid-stream.
        // SYNC_FLUSH ends the output on a byte boundary.
        Deflater deflater = new Deflater(6, true);
        deflater.setInput(text);
        byte[] raw = new byte[100];
        int rawLength = deflater.deflate(raw, 0, raw.length, Deflater.SYNC_FLUSH);
        deflater.end();

        // Three filler bytes come first. Indexes 3 and 4 stay zero and 5 and 6 are 0xFF, so the
        // marker 00 00 FF FF ends at index 6 and the compressed data starts at 7, where
        // nextInIndex is expected to land.
        byte[] input = new byte[7 + rawLength];
        input[0] = 7;
        input[1] = 7;
        input[2] = 7;
        input[5] = (byte) 0xff;
        input[6] = (byte) 0xff;
        System.arraycopy(raw, 0, input, 7, rawLength);

        ZStream2 z = new ZStream2();
        z.inflateInit();
        z.nextIn = input;
        z.nextInIndex = 0;
        z.availIn = input.length;
        z.nextOut = new byte[100];
        z.nextOutIndex = 0;
        z.availOut = z.nextOut.length;

        assertEquals(0, z.inflateSync());
        assertEquals(7, z.nextInIndex);
        z.inflate(InflaterCore.Z_SYNC_FLUSH);
        assertEquals("after the marker", new String(z.nextOut, 0, z.nextOutIndex, "US-ASCII"));
    }
}
