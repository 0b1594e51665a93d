/*
 * Checks that a close from another thread wakes a writer blocked in ChunkedOutputStream.write on a
 * FlowWindow that starts at zero. It also checks that close itself returns and that the writer
 * leaves write with an IOException.
 */
package com.elrorio.inet;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * A channel's output stream whose writer waits for window space that never comes, and which another
 * thread closes to abort it.
 */
public class ChunkedOutputStreamTest {

    @Test
    public void closeWakesWriterWaitingForWindow() throws Exception {
        // With a zero window the four-byte write never gets space, and the sink drops every chunk,
        // so close is the only way out of write.
        final ChunkedOutputStream out = new ChunkedOutputStream(null, new FlowWindow(0), 4, new ChunkSink() {
            public void sendData(Long rangeId, byte[] chunk) {
            }
        });
        final IOException[] failure = new IOException[1];
        Thread writer = new Thread(new Runnable() {
            public void run() {
                try {
                    out.write(new byte[4], 0, 4);
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        });
        writer.setDaemon(true);
        writer.start();
        // The sleep gives the writer time to be waiting inside write before close runs. The
        // assertions require a failed write either way.
        Thread.sleep(200);

        Thread closer = new Thread(new Runnable() {
            public void run() {
                out.close();
            }
        });
        closer.setDaemon(true);
        closer.start();
        // Both joins are bounded, so a deadlock shows up as a failed isAlive assertion instead of
        // a hung test.
        closer.join(5000);
        writer.join(5000);

        Assert.assertFalse("close blocked", closer.isAlive());
        Assert.assertFalse("writer still waiting", writer.isAlive());
        Assert.assertNotNull(failure[0]);
    }
}
