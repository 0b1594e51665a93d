/*
 * Reads characters from a session's input stream and passes each one, as a one-character string,
 * to the session's fireDataReceived. The session's charset is read once when run starts, so a
 * later setCharset does not change a running pump. The loop ends silently at end of stream or on
 * any exception, including an unknown charset name.
 */
package com.elrorio.inet.codec;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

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
        char[] buffer = new char[1];

        try {
            // one reader for the whole stream, so that a character sent in several bytes is decoded whole
            String charset = Connection2.charsetOf(this.session);
            Reader reader = charset != null && !debug
                    ? new InputStreamReader(this.input, charset)
                    : new InputStreamReader(this.input);
            do {
                int read = reader.read();
                if (read == -1) {
                    return;
                }
                buffer[0] = (char)read;
                String data = new String(buffer);
                this.session.fireDataReceived(data);
            } while (!debug);
        } catch (Exception ignored) {
        }

    }
}
