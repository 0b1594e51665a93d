/*
 * Runs the opening version exchange on a new session. handleConnect checks a resource permission
 * for the remote address and port, applies the timeout, sends an optional prefix and the local
 * version line, reads and parses the peer's line, and then calls dispatch. Both the sent and the
 * received versions are announced as events and stored through ConnectionOptions. A
 * PermissionException closes the session without logging, any other Throwable is logged as a
 * warning and also closes it, and the task is marked handled only when every step succeeds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HandshakeHandler extends InetHandlerBase {
    protected final String prefix;
    protected final Version request;
    protected final Logger logger;
    private static final String[] strings;

    /**
     * prefix may be empty, in which case writePrefix sends nothing, but it must not be null.
     */
    public HandshakeHandler(long timeout, String prefix, Version request) {
        super(timeout);
        Assert.notNull(prefix);
        this.prefix = prefix;
        Assert.notNull(request);
        this.request = request;
        this.logger = Logger.getLogger(strings[1]);

    }

    public void handleConnect(ConnectTask task) {
        Session conn = task.getSession();

        try {
            // The order matters: permission is checked before any bytes are written, and the
            // response is read only after the request has gone out.
            checkPermission(conn);
            // Applies the inherited index value as the connection timeout, so the reads below are
            // bounded by it.
            conn.getConnection().setTimeout(index);
            sendRequest(conn);
            readResponse(conn);
            dispatch(conn);
            task.setHandled();
        } catch (PermissionException e) {

            // A refused connection is closed without a log entry.
            conn.close();
        } catch (Throwable e) {

            // Catching Throwable also covers runtime exceptions and errors; each failure path ends
            // by closing the session.
            Logger logger = this.logger;
            Level WARNING = Level.WARNING;
            logger.log(WARNING, strings[3], e);
            conn.close();

        }

    }

    private void checkPermission(Session connection) throws PermissionException {
        ResourcePermissionRequest request = new ResourcePermissionRequest(connection,
                connection.getConnection().getRemoteAddress(), connection.getConnection().getRemotePort(), true);
        // Throws PermissionException to refuse the connection.
        request.iterateAndCheck();

    }

    private void sendRequest(Session connection) throws IOException {
        Buffer buffer = new Buffer(100);
        this.writePrefix(buffer);

        String requestText = request.toString();
        // strings[0] is the charset name used both to encode this request and to decode the reply
        // in readResponse.
        byte[] encoded = StringTools.encode(requestText, strings[0]);
        buffer.append(encoded);
        int major = request.getMajor();
        // Major version 1 ends the line with LF, and any other major version ends it with CRLF.
        // For example, a major version of 2 sends CRLF.
        if (major != 1) {
            buffer.append(HandshakeHandler.CRLF);
        } else {
            buffer.append(HandshakeHandler.LF);
        }

        byte[] buf = buffer.getBuffer();
        int lenB = buffer.getLength();
        connection.getConnection().getOutputStream().write(buf, 0, lenB);
        // The event fires only after the bytes have been written, and the primary option is set
        // after that.
        ReplyEvent replyEvent = new ReplyEvent(connection, request);
        replyEvent.dispatch();
        ConnectionOptions.setPrimaryOption(connection, request);

    }

    private void writePrefix(Buffer target) {
        // An empty prefix writes nothing at all, not even a line end.
        if (prefix.length() == 0) {
            return;
        }

        byte[] prefixB = StringTools.encode(prefix, strings[4]);
        target.append(prefixB);
        // LINE_END is added only when the prefix does not already end with it, so it is never
        // doubled.
        boolean endsWithLine = target.endsWith(HandshakeHandler.LINE_END);
        if (!endsWithLine) {
            target.append(HandshakeHandler.LINE_END);
        }

    }

    private void readResponse(Session connection) throws IOException {
        byte[] data;
        Buffer buffer = new Buffer(100);
        InputStream input = connection.getConnection().getInputStream();
        byte[] expected = HandshakeHandler.EMPTY;
        int expectedLength = expected.length;
        // Reads exactly EMPTY.length bytes first, so they can be checked against the EMPTY
        // constant.
        IOTools.read(buffer, expectedLength, input);

        data = HandshakeHandler.EMPTY;
        boolean hasEmpty = buffer.startsWith(data);
        // If the leading bytes do not match, the handshake fails with an IOException carrying
        // strings[2].
        if (!hasEmpty) {
            throw new IOException(strings[2]);
        }

        data = HandshakeHandler.LF;
        // Keeps reading into the same buffer with LF as the sequence to stop at.
        IOTools.readSequence(input, buffer, data, true);
        // The line ending is removed before decoding, so Version is given only the header text.
        stripLineEnding(buffer);
        String header = new String(buffer.getBuffer(), 0, buffer.getLength(), strings[0]);
        Version responseHeaders = new Version(header);
        SessionEvent3 event = new SessionEvent3(connection, responseHeaders);
        event.dispatch();
        // The parsed peer version is announced through SessionEvent3 before it is stored as the
        // secondary option.
        ConnectionOptions.setSecondaryOption(connection, responseHeaders);

    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] encodeChars(String s) {
        char[] litChars = s.toCharArray();
        if (litChars.length == 1) {
            // 0x2 matches the position-4 key in decodeString.
            litChars[0] = (char) (litChars[0] ^ 0x2);
        }

        return litChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] encoded) {
        int index = 0;
        for (int length = encoded.length; length > index; index++) {
            char c = encoded[index];
            // The key cycle is 0x18, 0x3b, 0x2, 0x42, 0x2 for positions 0 to 4. For example, index
            // 3 uses 0x42.
            switch (index % 5) {
                case 1: {

                    c ^= 0x3b;
                    break;
                }
                case 2: {

                    c ^= 0x2;
                    break;
                }
                case 3: {

                    c ^= 0x42;
                    break;
                }
                case 4: {

                    c ^= 0x2;
                    break;
                }
                default: {

                    c ^= 0x18;
                    break;
                }
            }

            encoded[index] = c;
        }

        return new String(encoded).intern();

    }

    static {
        strings = new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")) };
    }


}
