package com.elrorio.inet;

import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.SessionClient;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * Session using protocol version 2. It opens file requests and logs users in.
 *
 * @see SessionClient
 * @see SessionFactory
 * @see Connection
 */
public class BaseSession extends SessionClient {

    public static final int PROTOCOL_VERSION = 2;

    public static boolean eventToggle = false;

    // Encoded class message string
    private static final String invalidArgMessage = fromXorChars(toXorChars(""));

    /**
     * Create new Session using supplied Connection and SessionFactory
     */
    public BaseSession(Connection connection, SessionFactory sessionFactory) throws IOException {
        super(PROTOCOL_VERSION, connection, sessionFactory);
        registerMessageClasses();
        handshake();
    }


    protected BaseSession(int protocolVersion, Connection connection, SessionFactory sessionFactory) throws IOException {
        super(protocolVersion, connection, sessionFactory);
    }

    /**
     * Creates a Request object for the specified path.
     *
     * @param path name of file or name of directory
     */
    public Request2 openFile(String path) {
        Assert.notNull(path);
        return new RenameRequest(path, this);
    }

    /**
     * Creates a Request object for a filename relative to a currently open Request object.
     *
     * @param request Request instance to open new Request with
     * @param path    new directory or filename relative to the currently open file
     * @return Request instance representing the new file
     */
    public Request2 openFile(Request2 request, String path) {
        Assert.notNull(request);
        Assert.notNull(path);
        Assert.isTrue(request instanceof RenameRequest, invalidArgMessage);
        return new RenameRequest((RenameRequest) request, path, this);
    }

    /**
     * Creates a Request object for a filename relative to a currently open Request object.
     *
     * @param request    Request instance to open new Request with
     * @param path       new directory or filename relative to the currently open file
     * @param attributes Specific file attributes for the new request
     * @return Request instance representing the new file
     */
    public Request2 openFileWithAttributes(Request2 request, String path, RecordSet attributes) {
        boolean eventToggle1 = eventToggle;
        Assert.notNull(request);
        Assert.notNull(path);
        Assert.isTrue(request instanceof RenameRequest, invalidArgMessage);
        RenameRequest renameRequest = new RenameRequest((RenameRequest) request, path, attributes, this);
        if (Event.eventToggle) {
            eventToggle = !eventToggle1;
        }
        return renameRequest;
    }

    /**
     * Sends a RenameMessage to log in the user
     * corresponding to the given username and password.
     *
     * @throws ProtocolException if the login fails
     */
    public void rename(String username, String password) throws ProtocolException {
        sendAndVerify(new RenameMessage(username, password));
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'B';
        return chars;
    }

    private static String fromXorChars(char[] message) {
        char[] chars = message;
        for (int i = 0;  i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 57; break;
                case 1: key = 118; break;
                case 2: key = 4; break;
                case 3: key = 7; break;
                default: key = 66; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
