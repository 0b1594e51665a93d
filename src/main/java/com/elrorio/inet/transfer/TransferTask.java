/*
 * Holds the configuration shared by all transfer tasks: codec context, host, name, buffer size,
 * resumable flag and listener. It also provides helpers that subclasses call from transfer.
 * isConfigured stays false until host, name and options are set, and subclasses add their own
 * source or target check. buildPath turns a subclass prefix into the session path, and writeOffset
 * sends a timestamp only when resumable. One DefaultSerializer instance, sharedMarker, is used by
 * every subclass as its acknowledgement and end marker.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.DefaultSerializer;
import com.elrorio.inet.Message;
import com.elrorio.inet.ProtocolSettings;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Base class for tasks that transfer data through a TransferSession.
 *
 */
public abstract class TransferTask {

    /**
     * A single instance shared by all tasks and threads, so it must not be given per-transfer
     * state.
     */
    protected static final Message sharedMarker;
    protected static final String markerText;
    protected MessageCodec context;
    protected String host;
    protected String name;
    /**
     * Zero is the default and is accepted by setBufferSize; it is passed unchanged to the session.
     */
    protected int bufferSize;
    protected boolean resumable;
    protected TransferListener options;
    /**
     * Public static state read at the start of each subclass transfer and changed by some of them
     * after their session closes, so it affects every task in the JVM.
     */
    public static boolean suspended;
    private static final String bufferSizeMessage = decodeChars(toObfuscatedChars(""));
    static {
        markerText = decodeChars(toObfuscatedChars(""));
        sharedMarker = new DefaultSerializer();
    }

    /**
     * Constructs TransferTask with a MessageCodec task object,
     * which serves as a context for all protocol messages.
     * 
     * @param context                   MessageCodec context.
     * @throws IllegalArgumentException If context is null.
     */
    protected TransferTask(MessageCodec context) {
        Assert.notNull(context);
        this.context = context;
        this.bufferSize = 0;
    }

    public MessageCodec getContext() {
        return context;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        // The condition is the same as bufferSize >= 0; a value such as -1 is rejected.
        Assert.isTrue(bufferSize > 0 || bufferSize == 0, bufferSizeMessage);
        this.bufferSize = bufferSize;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public TransferListener getOptions() {
        return options;
    }

    public void setOptions(TransferListener options) {
        Assert.notNull(options);
        this.options = options;
    }

    /**
     * Checks only the fields held here; subclasses also require their file, files or stream.
     */
    public boolean isConfigured() {
        return (host != null && name != null && options != null);
    }

    public abstract void transfer(ConnectionInfo channel) throws IOException;

    /**
     * The path is cmd, then markerText when resumable, then host directly followed by name; for
     * example, host "h" and name "f" give cmd + "hf" when not resumable.
     */
    protected String buildPath(String cmd) {
        StringBuffer path = new StringBuffer();
        path.append(cmd);

        if (resumable) {
            path.append(markerText);
        }

        path.append("");
        path.append(host).append(name);
        path.append("");

        return path.toString();
    }

    /**
     * Sends the time as both ProtocolSettings values and checks the reply; when not resumable,
     * nothing is sent and the session is untouched.
     */
    protected void writeOffset(long time, TransferSession session) throws IOException {
        if (resumable) {
            ProtocolSettings settings = new ProtocolSettings(time, time);
            session.checkResponse(session.sendAndReceive(settings));
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toObfuscatedChars(String value) {
        // A one-char value has that char XORed with '*'; values of any other length are returned
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '*');
        return chars;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decodeChars(char[] chars) {
        // Each char is XORed in place with a key chosen by index % 5, repeating every five
        // positions; the result is interned.
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            char key;
            switch (index % 5) {
                case 0: key = 's'; break;
                case 1: key = '}'; break;
                case 2: key = 'G'; break;
                case 3: key = 'S'; break;
                default: key = 42;
            }

            chars[index] = (char) (ch ^ key);
        }

        return new String(chars).intern();
    }
}
