package com.elrorio.util.net.mina;

import com.elrorio.util.net.ConnectionException;

public class MessageSyncConnection$MessageReader {
    private Object message;
    private ConnectionException error;

    public synchronized Object read() throws ConnectionException {
        waitForEvent();
        if (error != null) {
            throw error;
        }
        Object message = this.message;
        clear();
        return message;
    }

    public synchronized void setMessage(Object message) {
        this.message = message;
        notifyAll();
    }

    public synchronized void setError(ConnectionException error) {
        this.error = error;
        notifyAll();
    }

    private void waitForEvent() {
        int loopFlag = MinaConnection.loopFlag;
        while (message == null && error == null) {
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

    private void clear() {
        message = null;
    }
}
