package com.elrorio.inet;

import java.io.ByteArrayOutputStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * A channel's send window that the peer opens with more than the signed 32-bit maximum, which the
 * protocol's unsigned window size allows.
 */
public class FlowWindowTest {

    @Test
    public void windowAboveSignedMaximumLetsDataThrough() throws Exception {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        ChunkedOutputStream out = new ChunkedOutputStream(null, new FlowWindow(0xFFFFFFFFL), 4, new ChunkSink() {
            public void sendData(Long rangeId, byte[] chunk) {
                sent.write(chunk, 0, chunk.length);
            }
        });
        out.write(new byte[] {1, 2, 3}, 0, 3);
        out.flush();

        Assert.assertArrayEquals(new byte[] {1, 2, 3}, sent.toByteArray());
    }
}
