package com.elrorio.util.net.mina;

import com.elrorio.util.net.ConnectionException;

import java.util.LinkedList;
import java.util.List;

import org.apache.mina.common.ByteBuffer;

public class RawSyncConnection$RawReader {
    private List buffers = new LinkedList();
    private ConnectionException error;

    public synchronized int read(byte[] message, int offset, int length) throws ConnectionException {
        waitForEvent();
        if (error != null) {
            throw error;
        }
        return copyData(message, offset, length);
    }

    public synchronized void setMessage(ByteBuffer message) {
        buffers.add(message);
        notifyAll();
    }

    public synchronized void setError(ConnectionException error) {
        this.error = error;
        notifyAll();
    }

    private void waitForEvent() {
        int loopFlag = MinaConnection.loopFlag;
        while (buffers.size() == 0 && error == null) {
            try {
                wait(500L);
                continue;
            } catch (Exception e) {
                if (loopFlag == 0) {
                    continue;
                }
            }
            break;
        }
    }

    private int copyData(byte[] message, int offset, int length) {
        int loopFlag = MinaConnection.loopFlag;
        int copied = 0;
        while (length > 0 && buffers.size() > 0) {
            ByteBuffer buffer = (ByteBuffer) buffers.get(0);
            int copyData = copyData(buffer, message, offset, length);
            if (!buffer.hasRemaining()) {
                buffers.remove(0);
            }
            length -= copyData;
            offset += copyData;
            copied += copyData;
            if (loopFlag != 0) {
                break;
            }
        }
        return copied;
    }

    private int copyData(ByteBuffer buffer, byte[] message, int offset, int length) {
        int loopFlag = MinaConnection.loopFlag;
        int copied = 0;
        while (copied < length && buffer.hasRemaining()) {
            message[offset + copied] = buffer.get();
            copied++;
            if (loopFlag != 0) {
                break;
            }
        }
        return copied;
    }
}
