package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DeflateTransferTest {

    private Throwable failure;

    private final TransferListener listener = new TransferListener() {
        public void dataTransferred(Transfer transfer, long delta, long total) {
        }

        public void transferCompleted(Transfer transfer, long total, Throwable error) {
            if (error != null) {
                failure = error;
            }
        }
    };

    @Test
    public void compressedDataWithEscapedBytesComesBack() {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7 == 0 ? 255 : i);
        }
        DeflateTransfer transfer = new DeflateTransfer(true);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        transfer.send(new ByteArrayInputStream(data), wire, listener);

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        transfer.receive(new ByteArrayInputStream(wire.toByteArray()), received, listener);

        assertNull(failure);
        assertArrayEquals(data, received.toByteArray());
    }
}
