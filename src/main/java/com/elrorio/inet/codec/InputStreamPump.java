package com.elrorio.inet.codec;

import com.elrorio.util.Assert;

import java.io.InputStream;

public class InputStreamPump implements Runnable {

    private InputStream input;
    private final Connection2 session;

    public InputStreamPump(Connection2 session, InputStream input) {
        this.session = session;
        Assert.notNull(input);
        this.input = input;
    }

    public void run() {
        boolean debug = StreamWriter.debug;
        byte[] buffer = new byte[1];

        try {
            do {
                int read = this.input.read();
                if (read == -1) {
                    return;
                }
                buffer[0] = (byte)read;
                String data;
                if (Connection2.charsetOf(this.session) != null) {
                    data = new String(buffer, Connection2.charsetOf(this.session));
                    if (debug) {
                        data = new String(buffer);
                    }
                } else {
                    data = new String(buffer);
                }
                this.session.fireDataReceived(data);
            } while (!debug);
        } catch (Exception ignored) {
        }

    }
}
