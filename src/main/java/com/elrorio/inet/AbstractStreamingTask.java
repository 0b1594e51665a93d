/*
 * Runs a request and reply exchange over the task's destination. onStart first registers a message
 * class under number 60. execute then sends an authentication request and reads responses in a
 * loop. While a response is a LocalizedPrompt, the subclass's handleRequest builds a reply that is
 * sent straight back. The first response of any other type is passed to checkResponse and ends the
 * loop, and the loop also stops after a reply once the canceled flag is no longer false.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractStreamingTask extends AbstractTransferTask {

    public static final String ENCODING_NAME = decodeString(toXorChars(""));
    protected static final String PROTOCOL_NAME = decodeString(toXorChars(""));
    // class registered for message number 60, looked up by name on first use
    static Class messageClass;
    private static final String[] strings = {
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    protected AbstractStreamingTask() { }

    protected AbstractStreamingTask(AbstractStreamingTask source) { super(source); }

    @Override
    protected void onStart() {
        super.onStart();
        // super.onStart() runs before the registration. The ternary calls loadClass only while the
        // static field is still null and stores what it returns, so later starts reuse the same
        // Class.
        destination.registerMessage(60, messageClass == null ? (messageClass = loadClass(strings[0])) : messageClass);
    }

    @Override
    protected void execute() throws Exception {
        AbstractMessage request = buildInitialRequest();
        destination.send(request);
        // Because this is a do-while, one response is always read even if the task was already
        // canceled. The cancel flag is checked only after a reply has been sent.
        do {
            AbstractMessage response = readResponse();
            if (!(response instanceof LocalizedPrompt)) {
                checkResponse(response);
                break;
            }
            // An IOException thrown by the subclass while answering a prompt propagates out of
            // execute and ends the exchange.
            AbstractMessage reply = handleRequest((LocalizedPrompt)response);
            destination.send(reply);
        } while (canceled.isFalse());
    }

    protected abstract AbstractMessage handleRequest(LocalizedPrompt request) throws IOException;

    protected AbstractMessage buildInitialRequest() throws IOException {
        ByteArrayOutputStream initData = new ByteArrayOutputStream();
        // The init data is two strings written in sequence by ByteBlock.writeString into one
        // buffer. The buffer's bytes become the request's last argument, after the connection's
        // user name, the host field and ENCODING_NAME.
        ByteBlock.writeString("", initData);
        ByteBlock.writeString("", initData);
        return new AuthenticationRequest(connection.getUserName(), host, ENCODING_NAME, initData.toByteArray());
    }

    /**
     * A LocalizedPrompt is accepted silently. Any other response throws ProtocolException with
     * strings[1] followed by the response's string form.
     */
    protected void checkResponse2(AbstractMessage response) throws ProtocolException {
        if (response instanceof LocalizedPrompt) {
            return;
        }
        throw new ProtocolException(
            new StringBuffer().append(strings[1]).append(response).toString()
        );
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
            // with the original as its cause, so static initializers and onStart need no try
            // block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR helpers for the obfuscated string literals
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with 122. Inputs of any other length are
        // returned as they are.
        if (chars.length == 1) {
            int idx = 0;
            char key = (char) (122 ^ chars[idx]);
            chars[idx] = key;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char key;
            // The key cycles by position modulo 5, so positions 0, 5 and 10 use 4, and position 7
            // (7 % 5 = 2) uses 92. The result is interned, so equal constants share one instance.
            switch (i % 5) {
                case 0: key = 4; break;
                case 1: key = 67; break;
                case 2: key = 92; break;
                case 3: key = 119; break;
                default: key = 122;
            }
            char aChar = chars[i];
            char decoded = (char)(aChar ^ key);
            chars[i] = decoded;
        }
        return new String(chars).intern();
    }

}
